/*
 * A rotation animation whose matrix AnimationController.getSpinMatrix builds from factor as the
 * start angle in degrees, edited over 0 to 720.
 */
package app.ui.animation;

import android.graphics.Matrix;
import android.util.Range;

import app.overlay.text.Sticker;

public class SpinAnimation extends BaseAnimation {
    /**
     * Reused by getSpinMatrix each frame.
     */
    public final Matrix matrix = new Matrix();

    public SpinAnimation(AnimationParams params) {
        super(params);
    }

    public static final Range<Float> angleRange = new Range<>(0.0f, 720.0f);

    @Override
    public Range<Float> getRange() {
        return angleRange;
    }

    @Override
    public Matrix getMatrix(Sticker sticker, float pos) {
        return null;
    }
}
