/*
 * Reports a two-finger pan through PanListener, using two tracked pointer ids and their latest
 * positions. The first pointer's ACTION_DOWN only records that pointer and returns REJECT. The pan
 * starts on ACTION_POINTER_DOWN, which GestureDispatcher delivers because it polls every handler
 * on non-move events. While panning, moves report both positions and ACCEPT is returned. When a
 * tracked pointer lifts and at least two others remain, the pan ends and restarts with a
 * substitute pointer; when only one would remain, or on cancel, the pan ends.
 */
package app.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Detects pan gesture when two pointers touch the screen simultaneously.
 * Correctly handles cases when new pointers are added/removed at any moment.
 */
public class MultiTouchPanDetector implements TouchHandler {

    //
    // Members
    //

    public PanListener listener;

    /**
     * Reused points whose coordinates are passed to every listener call; they keep their old
     * values when updatePositions cannot find two pointers.
     */
    public PointF primaryPos = new PointF();

    public PointF secondaryPos = new PointF();

    /**
     * Pointer ids, not indices; -1 marks no pointer.
     */
    public int primaryPointer;

    public int secondaryPointer;

    public boolean isPanning;

    public boolean enabled = true;

    /**
     * Pointer Action
     */
    public interface PanListener {

        /**
         * Pointer Action
         */
        void onPanStart(float x1, float y1, float x2, float y2);

        /**
         * Pointer Action
         */
        void onPanEnd(float x1, float y1, float x2, float y2);

        /**
         * Pointer Action
         */
        void onPanMove(float x1, float y1, float x2, float y2);
    }

    //
    // Public API
    //

    /**
     * Creates the detector with the given listener.
     *
     * @param listener The listener.
     */
    public MultiTouchPanDetector(PanListener listener) {
        this.listener = listener;
    }

    //
    // TouchHandler
    //

    /**
     * Returns pointer id from event other than omitExcept. Returns -1 if none found.
     */
    public final int pickPointer(MotionEvent event, int... omitExcept) {
        // Returns the last id in the event's index order that is not in omitExcept, or -1.
        // Example: ids 0, 1, 2 with 0 and 1 omitted give 2; an empty omit list gives the
        // highest-index pointer.
        int result = -1;
        for (int i = 0, count = event.getPointerCount(); i < count; ++i) {
            int pointerId = event.getPointerId(i);
            boolean isGoodPointer = true;
            for (int omitId : omitExcept) {
                if (pointerId == omitId) {
                    isGoodPointer = false;
                }
            }
            if (isGoodPointer) {
                result = pointerId;
            }
        }
        return result;
    }

    @Override
    public GestureResult handleTouch(MotionEvent event) {
        if (!enabled) {
            return GestureResult.REJECT;
        }

        int action = event.getActionMasked();
        int activePointers = event.getPointerCount();
        int actionPointer = event.getPointerId(event.getActionIndex());

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                primaryPointer = actionPointer;
                secondaryPointer = -1;
                return GestureResult.REJECT;
            case MotionEvent.ACTION_MOVE:
                if (isPanning) {
                    updatePositions(event);
                    listener.onPanMove(primaryPos.x, primaryPos.y, secondaryPos.x, secondaryPos.y);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A later pointer going down keeps the existing secondary, but onPanStart is still
                // called again with the same pair.
                if (secondaryPointer == -1) {
                    secondaryPointer = actionPointer;
                }
                updatePositions(event);
                listener.onPanStart(primaryPos.x, primaryPos.y, secondaryPos.x, secondaryPos.y);
                isPanning = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the lifting pointer, so 2 means one finger remains and
                // the pan cannot continue.
                if (activePointers == 2) {
                    updatePositions(event);
                    if (isPanning) {
                        isPanning = false;
                        listener.onPanEnd(primaryPos.x, primaryPos.y, secondaryPos.x, secondaryPos.y);
                    }
                    secondaryPointer = -1;
                    return GestureResult.REJECT;
                } else {
                    // With three or more pointers, onPanEnd reports positions that still include
                    // the lifting pointer. A pointer other than both tracked ones then replaces
                    // it, and onPanStart reports the new pair. Lifting an untracked pointer
                    // changes nothing.
                    if (primaryPointer == actionPointer) {
                        updatePositions(event);
                        listener.onPanEnd(primaryPos.x, primaryPos.y, secondaryPos.x, secondaryPos.y);
                        primaryPointer = pickPointer(event, primaryPointer, secondaryPointer);
                        updatePositions(event);
                        listener.onPanStart(primaryPos.x, primaryPos.y, secondaryPos.x, secondaryPos.y);
                    }
                    else if (secondaryPointer == actionPointer) {
                        updatePositions(event);
                        listener.onPanEnd(primaryPos.x, primaryPos.y, secondaryPos.x, secondaryPos.y);
                        secondaryPointer = pickPointer(event, primaryPointer, secondaryPointer);
                        updatePositions(event);
                        listener.onPanStart(primaryPos.x, primaryPos.y, secondaryPos.x, secondaryPos.y);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isPanning) {
                    isPanning = false;
                    listener.onPanEnd(primaryPos.x, primaryPos.y, secondaryPos.x, secondaryPos.y);
                }
                secondaryPointer = -1;
                break;
        }

        if (isPanning) {
            return GestureResult.ACCEPT;
        } else {
            return GestureResult.REJECT;
        }
    }

    public final void updatePositions(MotionEvent event) {
        // Re-picks the primary when it is unset or absent from this event, and the secondary when
        // it is unset, absent or equal to the primary, so both positions come from distinct
        // pointers present in the event.
        if (primaryPointer == -1 || event.findPointerIndex(primaryPointer) == -1) {
            primaryPointer = pickPointer(event);
        }
        if (secondaryPointer == -1 || event.findPointerIndex(secondaryPointer) == -1 || secondaryPointer == primaryPointer) {
            secondaryPointer = pickPointer(event, primaryPointer);
        }
        if (primaryPointer == -1 || secondaryPointer == -1) {
            // Couldn't pick pointers.. bail out
            return;
        }
        int primaryIndex = event.findPointerIndex(primaryPointer);
        int secondaryIndex = event.findPointerIndex(secondaryPointer);
        primaryPos.set(event.getX(primaryIndex), event.getY(primaryIndex));
        secondaryPos.set(event.getX(secondaryIndex), event.getY(secondaryIndex));
    }
}
