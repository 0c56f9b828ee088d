package app.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Logs a caught error with an optional note and reports it as a non-fatal.
 */
public final class ErrorLog {

    private ErrorLog() {
    }

    public static void logError(String message, Throwable error) {
        Log.e("ErrorLog", message != null ? message : "error", error);
        FirebaseCrashlytics.getInstance().recordException(error);
    }
}
