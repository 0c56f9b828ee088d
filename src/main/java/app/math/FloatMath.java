package app.math;

import app.outline.LogMessage;

public final class FloatMath {

    /**
     * sqrt(16384.0) is exactly 128.0, so the cast gives 128 with no rounding.
     */
    public static final int GRID_SIZE = (int)Math.sqrt(16384.0d);

    // A generator is created once when the class loads; the instance is not kept.
    static {
        new XorShiftRandom();
    }

    public static float lerp(float start, float finish, float t) {
        return LogMessage.interpolate(finish, start, t, start);
    }

}
