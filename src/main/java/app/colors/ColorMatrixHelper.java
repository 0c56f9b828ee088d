package app.colors;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.studio.app.color.ColorMatrixUtils;

/**
 * Applies a texture's colour adjustments to a paint as one colour-matrix filter.
 */
public final class ColorMatrixHelper {

    private ColorMatrixHelper() {
    }

    /**
     * Values as the texture panel stores them: opacity 0..255, then brightness, contrast and
     * saturation (-100..100) and hue (-180..180 degrees); {255, 0, 0, 0, 0} leaves colours as they
     * are.
     */
    public static void applyColorMatrix(Paint paint, float opacity, float brightness, float contrast,
                                        float saturation, float hue) {
        ColorMatrix matrix = new ColorMatrix();
        ColorMatrixUtils.adjustHue(matrix, hue);
        ColorMatrixUtils.adjustContrast(matrix, Math.round(contrast));
        ColorMatrixUtils.adjustBrightness(matrix, brightness);
        ColorMatrixUtils.adjustSaturation(matrix, Math.round(saturation));
        ColorMatrix alpha = new ColorMatrix();
        alpha.setScale(1f, 1f, 1f, Math.max(0f, Math.min(255f, opacity)) / 255f);
        matrix.postConcat(alpha);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
