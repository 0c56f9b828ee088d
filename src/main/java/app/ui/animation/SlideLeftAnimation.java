/*
 * Slides the sticker leftward into place from factor widths to its right; uses
 * SlideRightAnimation's range.
 */
package app.ui.animation;

import android.graphics.Matrix;
import android.util.Range;

import app.overlay.text.Sticker;

public class SlideLeftAnimation extends BaseAnimation {

    public Matrix matrix = new Matrix();

    public SlideLeftAnimation(AnimationParams params) {
        super(params);
    }

    @Override
    public Matrix getMatrix(Sticker sticker, float progress) {
        // For example, width 100 and factor 2 give an offset of 200, and 150 at progress 0.25.
        int w = (int) (sticker.getWidth() * params.factor);

        float size = w - progress * w;
        matrix.setTranslate(size, 0);
        return matrix;
    }

    @Override
    public Range<Float> getRange() {
        return SlideRightAnimation.scaleRange;
    }
}
