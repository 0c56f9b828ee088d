/*
 * Base for shapes stored as a Path built around the origin and drawn through pathMatrix.
 * pathMatrix moves the path to the rect center, rotates it and scales it by the style's scale
 * times a subclass factor. The path, matrix and pathBounds are recomputed only when the rect's
 * width or height changes. A new style or position at the same size reuses the cached matrix until
 * reset() zeroes the cached size. getBounds returns pathBounds from the last draw and ignores its
 * arguments.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.overlay.text.ShapeStyle;

public abstract class PathShape extends BaseShape {

    public Path path;
    public float lastHeight;
    public float lastWidth;
    public Matrix pathMatrix = new Matrix();
    public RectF pathBounds = new RectF();

    @Override
    public void reset() {
        lastHeight = lastWidth = 0;
    }

    // The matrix and bounds are only recomputed when the rect size changes
    public void drawPathScaled(float f, RectF rect, ShapeStyle shapeStyle, Paint paint, Canvas canvas) {
        float width = rect.width();
        float height = rect.height();
        if (lastWidth != width || lastHeight != height) {
            updateForAspect(width / height);

            // Pre-operations compose as translate·rotate·scale, so each point is scaled first,
            // then rotated, then moved to the rect center.
            pathMatrix.reset();
            pathMatrix.preTranslate(rect.centerX(), rect.centerY());
            if (shapeStyle.rotation != 0) {
                pathMatrix.preRotate(shapeStyle.rotation);
            }
            pathMatrix.preScale(shapeStyle.scaleX * f, shapeStyle.scaleY * f);

            lastWidth = width;
            lastHeight = height;

            // Bounds are measured on the untransformed path, then mapped to the axis-aligned box
            // in canvas space.
            path.computeBounds(pathBounds, true);
            pathMatrix.mapRect(pathBounds);
        }
        canvas.save();
        canvas.concat(pathMatrix);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public RectF getBounds(RectF rect, ShapeStyle shapeStyle) {
        return pathBounds;
    }

    public abstract void updateForAspect(float f);
}
