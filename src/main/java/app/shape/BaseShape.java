/*
 * Base for shapes drawn into a rectangle using a ShapeStyle's scale, rotation and translation.
 * applyTransform scales the rect about its center, replaces it with the axis-aligned box of its
 * rotated form, then offsets it. getBounds runs this on the static scratchRect, so the returned
 * rect is overwritten by the next call from any shape. roundness is a per-instance factor that
 * subclasses read.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import app.overlay.text.ShapeStyle;
import app.util.GeometryUtils;

public abstract class BaseShape {

    public static Matrix scratchMatrix = new Matrix();
    public static RectF scratchRect = new RectF();
    public float roundness;

    public abstract void draw(RectF rect, ShapeStyle shapeStyle, Paint paint, Canvas canvas);

    public void reset() {
        
    }

    /**
     * Modifies rect in place. The rotation step keeps only the enclosing box, so a 100×50 rect
     * rotated 90° becomes 50×100.
     */
    public void applyTransform(RectF rect, ShapeStyle shapeStyle) {
        GeometryUtils.scaleRect(rect, rect.centerX(), rect.centerY(), shapeStyle.scaleX, shapeStyle.scaleY);
        if (shapeStyle.rotation != 0) {
            scratchMatrix.reset();
            scratchMatrix.setRotate(shapeStyle.rotation, rect.centerX(), rect.centerY());
            scratchMatrix.mapRect(rect);
        }

        rect.offset(shapeStyle.translateX, shapeStyle.translateY);
    }

    public RectF getBounds(RectF rect, ShapeStyle shapeStyle) {
        scratchRect.set(rect);
        applyTransform(scratchRect, shapeStyle);
        return scratchRect;
    }
}
