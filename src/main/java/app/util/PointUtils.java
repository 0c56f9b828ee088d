package app.util;

import android.graphics.PointF;

/**
 * Small helpers on points.
 */
public final class PointUtils {

    private PointUtils() {
    }

    /** Sets out to the point halfway between a and b; out may be a or b. */
    public static void midpoint(PointF a, PointF b, PointF out) {
        out.set((a.x + b.x) / 2f, (a.y + b.y) / 2f);
    }
}
