/*
 * Scales the sticker about its center, from factor at progress 0 to 1 at progress 1.
 */
package app.ui.animation;

import android.graphics.Matrix;
import android.util.Range;

import app.overlay.text.Sticker;

public class ScaleAnimation extends BaseAnimation {
    public Matrix matrix = new Matrix();
    public final Range<Float> scaleRange;

    public ScaleAnimation(AnimationParams params) {
        super(params);
        // Fixed at construction: a factor below 1 gives 0.1 to 2, otherwise 2 to 20. setFactor
        // does not change it.
        if (params.factor < 1.0f) {
            scaleRange = new Range<>(0.1f, 2.0f);
        } else {
            scaleRange = new Range<>(2.0f, 20.0f);
        }
    }

    @Override
    public Matrix getMatrix(Sticker sticker, float progress) {
        float scale;
        // For example, factor 3 at progress 0.5 gives 2; max keeps the scale non-negative.
        scale = Math.max(0, params.factor - ((params.factor - 1.0f) * progress));
        matrix.setScale(scale, scale, sticker.getWidth() / 2.0f, sticker.getHeight() / 2.0f);
        return matrix;
    }

    @Override
    public Range<Float> getRange() {
        return scaleRange;
    }

    @Override
    public void setFactor(float factor) {
        factor = Math.max(0, factor);
        params.factor = factor;
    }
}
