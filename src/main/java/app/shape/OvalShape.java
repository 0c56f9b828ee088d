/*
 * Draws an oval sized from the rect's longer side, so at unit scale it is a circle centered on the
 * rect and the style's scale factors stretch it. For example, a 200×100 rect at scale 1 gives a
 * 200×200 circle. Canvas rotation is skipped for a true circle, because turning it changes
 * nothing.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.overlay.text.ShapeStyle;

public class OvalShape extends BaseShape {

    @Override
    public void draw(RectF rect, ShapeStyle shapeStyle, Paint paint, Canvas canvas) {
        float cornerRadius = Math.max(rect.width(), rect.height()) / 2f;
        RectF oval = new RectF();
        oval.left = rect.left + rect.width() / 2f - cornerRadius * shapeStyle.scaleX;
        oval.top = rect.top + rect.height() / 2f - cornerRadius * shapeStyle.scaleY;
        oval.right = oval.left + 2 * cornerRadius * shapeStyle.scaleX;
        oval.bottom = oval.top + 2 * cornerRadius * shapeStyle.scaleY;
        
        if (shapeStyle.rotation == 0 || oval.width() == oval.height()) {
            canvas.drawOval(oval, paint);
        } else {
            canvas.save();
            canvas.rotate(shapeStyle.rotation, rect.centerX(), rect.centerY());
            canvas.drawOval(oval, paint);
            canvas.restore();
        }
    }

    @Override
    public RectF getBounds(RectF rect, ShapeStyle shapeStyle) {
        scratchRect.set(rect);
        // The shorter side is grown to match the longer before transforming, so the bounds cover
        // the drawn circle. For example, 200×100 becomes 200×200 via inset(0, -50), and 100×200
        // becomes 200×200 via inset(-50, 0).
        float diff = (rect.width() - rect.height()) / 2;
        if (diff > 0) {
            scratchRect.inset(0, -diff);
        } else {
            scratchRect.inset(diff, 0);
        }

        applyTransform(scratchRect, shapeStyle);
        return scratchRect;
    }
}
