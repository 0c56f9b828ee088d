/*
 * Draws a ring-shaped color loupe that follows the finger and shows the color sampled under its
 * center. onTouch records the position on press and move, lifts it by the ring radius and asks the
 * ColorSampler for the pixel there. draw then paints the optional drawable and the ring at that
 * stored point, so it reflects the latest onTouch. The stroke widths, radius and Paint are static
 * and shared by every instance.
 */
package app.colorpicker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.editor.overlay.EditorUtils;

public class ColorPickerThumb {
    public static final RectF bounds;
    public static final int innerStrokeWidth;
    public static final int outerStrokeWidth;
    public static final Paint paint = new Paint();
    public static final float radius;
    public int color;
    public VectorDrawableCompat drawable;
    public final ColorSampler sampler;
    public final PointF touchPoint = new PointF();

    public interface ColorSampler {
        int sampleColor(int x, int y);
    }

    static {
        Color.argb(128, 0, 0, 0);
        EditorUtils.dpToPixels(20.0f);
        outerStrokeWidth = EditorUtils.dpToPixels(18.0f);
        innerStrokeWidth = EditorUtils.dpToPixels(16.0f);
        radius = EditorUtils.dpToPx(70.0f);
        bounds = new RectF(-radius, -radius, radius, radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    public ColorPickerThumb(VectorDrawableCompat drawable, ColorSampler sampler) {
        this.drawable = drawable;
        if (drawable != null) {
            // Center the drawable on the origin.
            drawable.setBounds(
                    -drawable.getIntrinsicWidth() / 2,
                    -drawable.getIntrinsicHeight() / 2,
                    drawable.getIntrinsicWidth() / 2,
                    drawable.getIntrinsicHeight() / 2);
        }
        this.sampler = sampler;
    }

    public void onTouch(int action, float x, float y) {
        // Only action codes 0 and 2 (MotionEvent down and move) update the point and color; other
        // actions keep the last values.
        if (action == 0 || action == 2) {
            this.touchPoint.set(x, y);
            PointF point = this.touchPoint;
            // The point moves up by radius, so a touch at (300, 500) with a 140 px radius becomes
            // (300, 360). The ring sits above the finger, and the sampler is asked about that
            // raised point, truncated to ints.
            point.set(point.x, this.touchPoint.y - radius);
            ColorSampler colorSampler = this.sampler;
            PointF samplePoint = this.touchPoint;
            this.color = colorSampler.sampleColor((int) samplePoint.x, (int) samplePoint.y);
        }
    }

    public void draw(Canvas canvas) {
        // The translation is not undone here, so later drawing on the same canvas is offset unless
        // the caller saves and restores around this call.
        canvas.translate(this.touchPoint.x, this.touchPoint.y);
        if (this.drawable != null) {
            this.drawable.draw(canvas);
        }
        // The white stroke is 2 dp wider than the colored one drawn over it on the same circle,
        // which leaves a 1 dp white edge on each side of the colored ring.
        paint.setStrokeWidth(outerStrokeWidth);
        paint.setColor(-1);
        canvas.drawArc(bounds, 180.0f, 360.0f, false, paint);
        paint.setStrokeWidth(innerStrokeWidth);
        paint.setColor(this.color);
        canvas.drawArc(bounds, 180.0f, 360.0f, false, paint);
    }
}
