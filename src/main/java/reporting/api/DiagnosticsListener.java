package reporting.api;

/**
 * Receives the app's non-fatal exceptions and analytics events; the Application installs one in
 * {@link Diagnostics#listener}.
 */
public interface DiagnosticsListener {
    void reportException(Exception e);

    void logEvent(String eventName, String eventDetail);
}
