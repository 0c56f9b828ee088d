package support.math;

/**
 * Geometry helper for bent text.
 */
public final class LogMessage {

    private LogMessage() {
    }

    /**
     * Height of text bent along an arc: (scale - cos) * radius + extra. With scale 1, cos the
     * cosine of half the arc angle and extra the text's own height share ((cos + 1) * h / 2),
     * this is the arc's sagitta r(1 - cos) plus the text height at the middle and the ends; a
     * full circle (cos -1) gives the diameter.
     */
    public static float solveRadius(float scale, float cos, float radius, float extra) {
        return (scale - cos) * radius + extra;
    }
}
