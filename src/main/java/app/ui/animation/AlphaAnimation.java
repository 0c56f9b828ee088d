/*
 * An animation edited over 0 to 255 that supplies no matrix; AnimationController drives it through
 * its alpha slot.
 */
package app.ui.animation;

import android.graphics.Matrix;
import android.util.Range;

import app.overlay.text.Sticker;

public class AlphaAnimation extends BaseAnimation {

    public Range<Float> alphaRange = new Range<>(0.0f, 255.0f);

    public AlphaAnimation(AnimationParams params) {
        super(params);
    }

    @Override
    public Range<Float> getRange() {
        return alphaRange;
    }

    @Override
    public Matrix getMatrix(Sticker sticker, float value) {
        // Null leaves the accumulated matrix unchanged.
        return null;
    }
}
