package app.util;

import android.util.Log;

/**
 * Debug-only logging: nothing is written unless {@link #enabled} is set (e.g. for debuggable
 * builds).
 */
public final class DebugLog {

    public static boolean enabled;

    private DebugLog() {
    }

    public static void debug(String tag, Throwable error) {
        if (enabled) {
            Log.d(tag, String.valueOf(error.getMessage()), error);
        }
    }
}
