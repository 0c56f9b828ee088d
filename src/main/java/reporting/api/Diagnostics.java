package reporting.api;

import android.app.Application;

/**
 * Process-wide holders set by the Application in onCreate: the Application itself and the
 * listener that exceptions and events are routed to. Before the listener is set, reports and
 * events are dropped.
 */
public final class Diagnostics {

    public static Application application;
    public static DiagnosticsListener listener;

    private Diagnostics() {
    }

    public static void reportException(Exception e) {
        DiagnosticsListener l = listener;
        if (l != null) {
            l.reportException(e);
        }
    }

    public static void logEvent(String eventName, String eventDetail) {
        DiagnosticsListener l = listener;
        if (l != null) {
            l.logEvent(eventName, eventDetail);
        }
    }
}
