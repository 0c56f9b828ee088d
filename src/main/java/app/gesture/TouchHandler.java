package app.gesture;

import android.view.MotionEvent;

/**
 * Interface for objects capable of processing touch events.
 */
public interface TouchHandler {
    /**
     * REJECT on a move drops the handler until the next non-move event.
     */
    GestureResult handleTouch(MotionEvent event);
}
