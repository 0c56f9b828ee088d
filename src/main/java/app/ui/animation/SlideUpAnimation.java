/*
 * Slides the sticker up into place, starting factor heights below it; shares SlideDownAnimation's
 * range.
 */
package app.ui.animation;

import android.graphics.Matrix;
import android.util.Range;

import app.overlay.text.Sticker;

public class SlideUpAnimation extends BaseAnimation {

    public final Matrix matrix = new Matrix();

    public SlideUpAnimation(AnimationParams params) {
        super(params);
    }

    @Override
    public Matrix getMatrix(Sticker sticker, float progress) {
        // Truncated to an int; height 100 and factor 2 give 200 down at the start.
        int h = (int) (sticker.getHeight() * params.factor);
        matrix.setTranslate(0, h - progress * h);
        return matrix;
    }

    @Override
    public Range<Float> getRange() {
        return SlideDownAnimation.scaleRange;
    }
}
