package app.util;

/**
 * ARGB color-int helpers.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /** The color's RGB, fully opaque. */
    public static int rgb(int color) {
        return color | 0xFF000000;
    }

    /** The color's RGB with alpha (0..255) as its alpha. */
    public static int blend(int alpha, int color) {
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }
}
