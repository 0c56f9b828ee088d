/*
 * A sweeping mask: a linear gradient from opaque white to fully transparent white, painted with
 * DST_IN, so the drawn sticker stays visible only under the gradient's opaque part. params.factor
 * is the sweep angle in degrees, size is the gradient extent, and offset is a fraction of width
 * that shifts the start. drawBounds moves the gradient across the bounds as position goes from 0
 * to 1.
 */
package app.ui.animation;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Range;

import app.colorpicker.Gradient;
import app.overlay.text.Sticker;

public class ShimmerAnimation extends BaseAnimation implements AnimationDrawer {

    public static final Range<Float> angleRange = new Range<>(0.0f, 360.0f);
    public static final Range<Float> factorRange = new Range<>(1.0f, 400.0f);
    public float size;
    public LinearGradient gradient;
    public float offset;


    static final float minSize = 0.1f;

    public Paint paint;

    public ShimmerAnimation(AnimationParams params) {
        // factor2 is the size, or 20 when it is not positive.
        this(params, 0, params.factor2 <= 0 ? 20 : params.factor2);
    }

    public ShimmerAnimation(AnimationParams params, float offset, float size) {
        super(params);
        this.size = size;
        this.offset = offset;
        // paint must exist before updateGradient sets its shader.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        updateGradient();
    }


    @Override
    public Range<Float> getRange() {
        return angleRange;
    }

    @Override
    public Matrix getMatrix(Sticker sticker, float pos) {
        return null;
    }


    public void drawBounds(Canvas canvas, RectF bounds, float position) {
        float w = bounds.width();
        float h = bounds.height();
        float center = (w) * offset;
        gradientMatrix.reset();
        // Starts the gradient size units before the bounds' top-left, shifted by offset along x,
        // then moves it with position. For example, dirX 1, offset 0, width 100, size 20 and
        // position 0.5 put x at left - 20 + 60. An axis with direction 0 keeps a fixed shift of
        // half of extent plus size.
        gradientMatrix.preTranslate(dirX * center + ( -size + bounds.left), -size + bounds.top);
        gradientMatrix.postTranslate((w + size - center) * position * dirX + (1.f - dirX) * (w + size) / 2,
                (position * dirY + (1.f - dirY) / 2) * (h + size));
        gradient.setLocalMatrix(gradientMatrix);

        canvas.drawRect(bounds, paint);

    }

    public Matrix gradientMatrix = new Matrix();
    public RectF rect = new RectF();
    public float dirX;
    public float dirY;


    @Override
    public void draw(Canvas canvas, Sticker sticker, float position) {
        sticker.computeBounds(rect, true);
        drawBounds(canvas, rect, position);

    }

    @Override
    public Range<Float> getDefaultRange() {
        return factorRange;
    }

    @Override
    public void setFactor(float factor) {
        params.factor = factor;
        updateGradient();
    }


    @Override
    public void setFactor2(float value) {
        value = Math.max(minSize, value);
        this.params.factor2 = value;
        size = value;
        updateGradient();
    }


    public final void updateGradient() {
        // The angle is factor truncated to an int, plus 270, mod 360; factor 90 gives 0. The
        // setters call this so the gradient and directions follow factor and size.
        gradient = Gradient.createGradient(size, size, ((int) params.factor + 270) % 360, 0xffffffff, 0xffffff);
        paint.setShader(gradient);
        // dirX and dirY are the signs of the cosine and of the negated sine of factor.
        dirX = Math.signum((float) Math.cos(Math.toRadians(this.params.factor)));
        dirY = Math.signum((float) Math.sin(Math.toRadians(this.params.factor + 180)));
    }
}
