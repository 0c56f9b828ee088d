/*
 * Draws the rect as a rounded rectangle, scaled by the style about its center, with a corner
 * radius of style radius times roundness. Rotation goes through the canvas around the center of
 * the unscaled rect.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.overlay.text.ShapeStyle;
import app.util.GeometryUtils;

public class RoundRectShape extends BaseShape {

    @Override
    public void draw(RectF rect, ShapeStyle shapeStyle, Paint paint, Canvas canvas) {
        if (shapeStyle.rotation == 0) {
            drawRounded(rect, shapeStyle, paint, canvas);
        } else {
            canvas.save();
            canvas.rotate(shapeStyle.rotation, rect.centerX(), rect.centerY());
            drawRounded(rect, shapeStyle, paint, canvas);
            canvas.restore();
        }
    }

    /**
     * Scales the caller's rect in place, so the RectF passed to draw is changed afterward. For
     * example, radius 20 with roundness 0.5 gives 10-pixel corners, unaffected by the scale.
     */
    public final void drawRounded(RectF rect, ShapeStyle shapeStyle, Paint paint, Canvas canvas) {
        float corner = shapeStyle.radius * roundness;
        GeometryUtils.scaleRect(rect, rect.centerX(), rect.centerY(), shapeStyle.scaleX, shapeStyle.scaleY);
        canvas.drawRoundRect(rect, corner, corner, paint);
    }
}
