package com.studio.app.color;

import android.graphics.ColorMatrix;

/**
 * Builds photo adjustments into a ColorMatrix. Each call post-concatenates one step onto the given
 * matrix, so the order of calls is the order the steps apply. Values are the editor's slider
 * values: -180..180 degrees for hue, -100..100 for the others; 0 leaves the colours unchanged.
 */
public final class ColorMatrixUtils {

    // Luminance weights (Rec. 709), which hue rotation keeps constant.
    private static final float LUM_R = 0.213f;
    private static final float LUM_G = 0.715f;
    private static final float LUM_B = 0.072f;

    private ColorMatrixUtils() {
    }

    private static float clamp(float value, float limit) {
        return Math.max(-limit, Math.min(limit, value));
    }

    /** Rotates the hue by value degrees, keeping luminance. */
    public static void adjustHue(ColorMatrix cm, float value) {
        value = clamp(value, 180f);
        if (value == 0) {
            return;
        }
        double radians = Math.toRadians(value);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        float[] mat = new float[]{
                LUM_R + cos * (1 - LUM_R) + sin * (-LUM_R), LUM_G + cos * (-LUM_G) + sin * (-LUM_G), LUM_B + cos * (-LUM_B) + sin * (1 - LUM_B), 0, 0,
                LUM_R + cos * (-LUM_R) + sin * (0.143f), LUM_G + cos * (1 - LUM_G) + sin * (0.140f), LUM_B + cos * (-LUM_B) + sin * (-0.283f), 0, 0,
                LUM_R + cos * (-LUM_R) + sin * (-(1 - LUM_R)), LUM_G + cos * (-LUM_G) + sin * (LUM_G), LUM_B + cos * (1 - LUM_B) + sin * (LUM_B), 0, 0,
                0, 0, 0, 1, 0,
        };
        cm.postConcat(new ColorMatrix(mat));
    }

    /** Scales the colours about mid grey: -100 gives flat grey, 100 doubles the contrast. */
    public static void adjustContrast(ColorMatrix cm, int value) {
        float v = clamp(value, 100f);
        if (v == 0) {
            return;
        }
        float scale = 1f + v / 100f;
        float offset = 127.5f * (1f - scale);
        float[] mat = new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0,
        };
        cm.postConcat(new ColorMatrix(mat));
    }

    /** Adds value percent of full scale to each colour channel: 100 gives white, -100 black. */
    public static void adjustBrightness(ColorMatrix cm, float value) {
        value = clamp(value, 100f);
        if (value == 0) {
            return;
        }
        float offset = 255f * value / 100f;
        float[] mat = new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0,
        };
        cm.postConcat(new ColorMatrix(mat));
    }

    /** -100 gives greys, 100 doubles the saturation. */
    public static void adjustSaturation(ColorMatrix cm, int value) {
        float v = clamp(value, 100f);
        if (v == 0) {
            return;
        }
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(1f + v / 100f);
        cm.postConcat(saturation);
    }
}
