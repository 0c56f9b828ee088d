/*
 * Builds a regular n-sided polygon with circumradius 180 around the origin, once, ignoring aspect
 * ratio. Vertices start half a step past 90° and step by decreasing angle. For n=3 they sit at
 * 150°, 30° and -90°; with y pointing down, that puts the apex at (0,-180) and a flat edge at y
 * 90. draw scales by the larger rect side over 360, so the circumscribing circle's diameter equals
 * that side.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.overlay.text.ShapeStyle;

public class PolygonShape extends PathShape {

    public float radius = 180;

    public PolygonShape(int n) {
        Path path = new Path();
        double angleStep = (Math.PI * 2) / n;
        double startAngle = Math.toRadians(360.0 / (2 * n)) + Math.PI / 2;

        path.moveTo(0 + radius * (float) Math.cos(startAngle), 0 + radius * (float) Math.sin(startAngle));
        for (int i = 1; i < n; i++) {
            double angle = startAngle - i * angleStep;
            path.lineTo(0 + radius * (float) Math.cos(angle), 0 + radius *
                    (float) Math.sin(angle));
        }
        path.close();
        this.path = path;
    }

    @Override
    public void updateForAspect(float aspectRatio) {
    }

    @Override
    public void draw(RectF rect, ShapeStyle shapeStyle, Paint paint, Canvas canvas) {
        drawPathScaled(Math.max(rect.width(), rect.height()) / radius / 2f, rect,
                shapeStyle, paint, canvas);
    }
}
