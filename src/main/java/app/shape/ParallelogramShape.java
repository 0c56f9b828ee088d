/*
 * Path shape whose outline is rebuilt for the rect's aspect ratio. It is a parallelogram centered
 * on the origin, baseWidth wide and baseWidth/aspect tall, with the top edge shifted right and the
 * bottom left by half the scaled slant. For example, baseWidth 180, slant 36 and aspect 2 give
 * height 90, slant 18, a top edge from -81 to 99 and a bottom edge from -99 to 81. draw scales by
 * rect width over baseWidth, so the drawn width follows the rect.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.editor.overlay.EditorUtils;
import app.overlay.text.ShapeStyle;

public class ParallelogramShape extends PathShape {

    public float baseWidth = EditorUtils.dpToPx(180f);
    public float slant = EditorUtils.dpToPx(36f); // horizontal offset between the top and bottom edges

    public ParallelogramShape() {
        path = new Path();
    }

    @Override
    public void updateForAspect(float aspectRatio) {
        float w = baseWidth;
        float h = baseWidth / aspectRatio;
        float slant = this.slant / aspectRatio;
        path.reset();
        path.moveTo((slant - w) / 2, -h / 2);
        path.lineTo((w + slant) / 2, -h / 2);
        path.lineTo((w - slant) / 2, h / 2);
        path.lineTo((-w - slant) / 2, h / 2);
        path.close();
    }

    @Override
    public void draw(RectF rect, ShapeStyle shapeStyle, Paint paint, Canvas canvas) {
        float f = rect.width() / baseWidth;
        drawPathScaled(f, rect, shapeStyle, paint, canvas);
    }
}
