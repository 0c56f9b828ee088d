/*
 * A flip effect drawn as two ShimmerAnimation masks, at angles factor and factor + 180, both with
 * offset 0.5 and sharing duration and interpolator. It supplies no matrix. Drawing applies the
 * back mask, then the front, over the sticker's bounds at the same position. The overridden
 * setters forward to both masks to keep them in step.
 */
package app.ui.animation;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Range;

import app.overlay.text.Sticker;

public class FlipAnimation extends BaseAnimation implements AnimationDrawer {

    public ShimmerAnimation frontGradient;
    public ShimmerAnimation backGradient;
    public static final Range<Float> angleRange = new Range<>(0.0f, 90.0f);

    public FlipAnimation(AnimationParams params) {
        super(params);
        // factor2 sets the gradient size, or 10 when it is not positive.
        float size = params.factor2 <= 0 ? 10.0f : params.factor2;
        // Each mask gets its own params, so only the overridden setters reach them.
        frontGradient = new ShimmerAnimation(new AnimationParams(6, 0.0f, params.duration, params.interpolationId), 0.5f, size);
        backGradient = new ShimmerAnimation(new AnimationParams(6, 180.0f, params.duration, params.interpolationId), 0.5f, size);
        // Applies the real angles; for example, factor 90 makes the front 90 and the back 270.
        setFactor(params.factor);
    }

    @Override
    public Range<Float> getRange() {
        return angleRange;
    }

    @Override
    public Matrix getMatrix(Sticker sticker, float pos) {
        return null;
    }

    @Override
    public void drawBounds(Canvas canvas, RectF bounds, float position) {
        backGradient.drawBounds(canvas, bounds, position);
        frontGradient.drawBounds(canvas, bounds, position);
    }

    @Override
    public void draw(Canvas canvas, Sticker sticker, float position) {
        sticker.computeBounds(backGradient.rect, true);
        backGradient.drawBounds(canvas, backGradient.rect, position);
        sticker.computeBounds(frontGradient.rect, true);
        frontGradient.drawBounds(canvas, frontGradient.rect, position);
    }

    @Override
    public Range<Float> getDefaultRange() {
        return backGradient.getDefaultRange();
    }

    @Override
    public void setFactor(float factor) {
        params.factor = factor;
        frontGradient.setFactor(params.factor);
        backGradient.setFactor(params.factor + 180);
    }

    @Override
    public void setDuration(long dur) {
        // One chained assignment keeps all three durations equal.
        params.duration = backGradient.params.duration = frontGradient.params.duration = dur;
    }

    @Override
    public void setFactor2(float value) {
        // Clamped to ShimmerAnimation.minSize.
        value = Math.max(ShimmerAnimation.minSize, value);
        params.factor2 = value;
        backGradient.setFactor2(value);
        frontGradient.setFactor2(value);
    }
}
