/*
 * Slides the sticker rightward into place from factor widths to its left.
 */
package app.ui.animation;

import android.graphics.Matrix;
import android.util.Range;

import app.overlay.text.Sticker;

public class SlideRightAnimation extends BaseAnimation {

    /**
     * Also returned by SlideLeftAnimation, so both share one range.
     */
    public static final Range<Float> scaleRange = new Range<>(0.2f, 4.0f);

    public Matrix matrix = new Matrix();

    public SlideRightAnimation(AnimationParams params) {
        super(params);
    }

    @Override
    public Matrix getMatrix(Sticker sticker, float progress) {
        int w = (int) (sticker.getWidth() * params.factor);

        // Width 100 and factor 0.5 give -50 at the start and 0 at progress 1.
        float size = -w + progress * w;
        matrix.setTranslate(size, 0);
        return matrix;
    }

    @Override
    public Range<Float> getRange() {
        return scaleRange;
    }
}
