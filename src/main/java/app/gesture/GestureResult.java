package app.gesture;

/**
 * Result of touch event processing.
 * Used by {@link TouchHandler}s to communicate gesture status and associated gesture handlers.
 */
public enum GestureResult {
    /**
     * Gesture accepted. Continue events processing.
     */
    ACCEPT,
    /**
     * Gesture rejected. Do not process following events for this gesture.
     */
    REJECT,
}
