/*
 * Slides the sticker down into place, starting factor heights above it.
 */
package app.ui.animation;

import android.graphics.Matrix;
import android.util.Range;

import app.overlay.text.Sticker;

public class SlideDownAnimation extends BaseAnimation {

    /**
     * Shared with SlideUpAnimation.
     */
    public static final Range<Float> scaleRange = new Range<>(0.2f, 10.0f);

    public final Matrix matrix = new Matrix();

    public SlideDownAnimation(AnimationParams params) {
        super(params);
    }

    @Override
    public Matrix getMatrix(Sticker sticker, float progress) {
        // Truncated to an int; height 200 and factor 1.5 give 300, so progress 0.5 shifts the
        // sticker up 150.
        int h = (int) (sticker.getHeight() * params.factor);
        matrix.setTranslate(0, -h + progress * h);
        return matrix;
    }

    @Override
    public Range<Float> getRange() {
        return scaleRange;
    }
}
