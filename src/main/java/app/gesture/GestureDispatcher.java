package app.gesture;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Responsible for dispatching touch events to interested {@link TouchHandler}s.
 */
public class GestureDispatcher {

    // All registered TouchHandlers; each is asked when a new gesture may start.
    public List<TouchHandler> handlers = new LinkedList<>();

    // TouchHandlers taking part in current gesture. List is valid only after gesture begin.
    public List<TouchHandler> activeHandlers = new ArrayList<>();

    // Temp list for use in this class only.
    public List<TouchHandler> rejectedHandlers = new ArrayList<>();

    /**
     * Dispatches event to gesture handlers.
     * @param event Current touch event for gesture to process
     * @return True if gesture is in progress
     */
    public boolean dispatch(MotionEvent event) {
        // Every non-move event rebuilds the active list from all handlers, so handlers join or
        // leave a gesture only here or by rejecting a move.
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            // Not a move event. New gesture may start. Check all handlers, and decide who wants this gesture,
            activeHandlers.clear();
            for (TouchHandler handler : handlers) {
                if (handler.handleTouch(event) == GestureResult.ACCEPT) {
                    activeHandlers.add(handler);
                }
            }
        } else {
            // Gesture is in progress, test only specific handlers
            if (activeHandlers.size() > 0) {
                // Rejections are removed after the loop; removing inside the for-each would throw
                // ConcurrentModificationException.
                rejectedHandlers.clear();
                for (TouchHandler handler : activeHandlers) {
                    if (handler.handleTouch(event) == GestureResult.REJECT) {
                        // Handler rejected gesture while it was in progress
                        rejectedHandlers.add(handler);
                    }
                }
                for (TouchHandler handler : rejectedHandlers) {
                    activeHandlers.remove(handler);
                }
            }
        }
        // True while at least one handler still accepts.
        return (activeHandlers.size() != 0);
    }
}
