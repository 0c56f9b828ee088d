package app.text.common.util;

/**
 * Small color helpers for the LAB lightness adjustment.
 */
public final class ColorMath {

    /** Per-thread scratch array for LAB values, reused between calls on the same thread. */
    public static final ThreadLocal<double[]> labBuffer = new ThreadLocal<>();

    /** Per-thread scratch array for XYZ values, reused between calls on the same thread. */
    public static final ThreadLocal<double[]> xyzBuffer = new ThreadLocal<>();

    private ColorMath() {
    }

    /** The color with its alpha byte replaced by alpha (0..255). */
    public static int applyAlpha(int alpha, int color) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /** Clamps value to low..high. */
    public static int constrain(int value, int low, int high) {
        return value < low ? low : Math.min(value, high);
    }
}
