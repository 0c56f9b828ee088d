package app.util;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Small plane-geometry helpers for touch handling and shape layout.
 */
public final class GeometryUtils {

    private GeometryUtils() {
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    public static float distance(PointF a, PointF b) {
        return distance(a.x, a.y, b.x, b.y);
    }

    public static float squaredDistance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return dx * dx + dy * dy;
    }

    /** Direction of the line from a to b, in radians (as Math.atan2). */
    public static float angle(PointF from, PointF to) {
        return (float) Math.atan2(to.y - from.y, to.x - from.x);
    }

    /** 1 for positive values, -1 for negative ones, 0 for zero. */
    public static float sign(float value) {
        return Math.signum(value);
    }

    /** Scales rect in place about the point (px, py). */
    public static void scaleRect(RectF rect, float px, float py, float sx, float sy) {
        rect.set(px + (rect.left - px) * sx,
                py + (rect.top - py) * sy,
                px + (rect.right - px) * sx,
                py + (rect.bottom - py) * sy);
    }
}
