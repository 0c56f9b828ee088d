package core.common;

/**
 * Receives errors that background work catches and can't handle itself (the app reports them).
 */
public interface ErrorHandler {
    void onError(Throwable throwable);
}
