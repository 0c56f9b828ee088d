package app.outline;

/**
 * Float interpolation helper.
 */
public final class LogMessage {

    private LogMessage() {
    }

    /** (end - start) * t + offset; with offset = start this is the linear interpolation from start to end. */
    public static float interpolate(float end, float start, float t, float offset) {
        return (end - start) * t + offset;
    }
}
