/*
 * Turns a single-pointer touch stream into DragListener calls. A press becomes a drag once the
 * pointer moves touchSlop from the down point. The drag then reports batched history points and
 * moves until it ends on up, cancel, outside, or a second pointer going down. Returning ACCEPT
 * while pressed or dragging keeps the detector among GestureDispatcher's active handlers for move
 * events.
 */
package app.gesture;

import android.view.MotionEvent;

import app.util.GeometryUtils;

/**
 * Detects basic drag gesture.
 */
public class DragDetector implements TouchHandler {

    //
    // DragListener
    //

    /**
     * Pointer Action
     */
    public interface DragListener {
        /**
         * Pointer Action
         */
        void onDragStart(float x, float y);

        /**
         * Pointer Action
         */
        void onDragEnd(float x, float y);

        /**
         * Pointer Action
         */
        void onHistoryPoint(float x, float y);

        /**
         * Pointer Action
         */
        void onDragMove(float x, float y);
    }

    //
    // Members
    //

    public DragListener listener;

    /**
     * Distance in event pixels the pointer must travel before a drag starts; values below 1 start
     * the drag at ACTION_DOWN, with onDragMove at the down point itself.
     */
    public float touchSlop;

    public float downX, downY;

    public boolean dragging, pressed;

    public boolean enabled = true;

    //
    // Constructor
    //

    /**
     * Creates gesture detector with supplied {@link DragListener}.
     *
     * @param listener The listener.
     */
    public DragDetector(DragListener listener) {
        this.listener = listener;
        touchSlop = 20.0f;
    }

    //
    // TouchHandler
    //

    @Override
    public GestureResult handleTouch(MotionEvent event) {
        if (!enabled) {
            return GestureResult.REJECT;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                pressed = true;
                if (touchSlop < 1.0f) {
                    dragging = true;
                    listener.onDragStart(event.getX(), event.getY());
                    listener.onDragMove(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Samples batched since the previous event are reported oldest first through
                    // onHistoryPoint, before onDragMove gets the current position.
                    int historySize = event.getHistorySize();
                    if (historySize > 0) {
                        for (int i = 0; i < historySize; ++i) {
                            listener.onHistoryPoint(
                                    event.getHistoricalX(i),
                                    event.getHistoricalY(i)
                            );
                        }
                    }
                    listener.onDragMove(
                            event.getX(), event.getY()
                    );
                } else if (pressed) {
                    if (GeometryUtils.distance(
                            downX, downY,
                            event.getX(), event.getY()
                    ) >= touchSlop) {
                        dragging = true;
                        // onDragStart gets the original down point, not the point where the slop
                        // was crossed, so the path keeps the distance already moved.
                        listener.onDragStart(downX, downY);
                        listener.onDragMove(
                                event.getX(), event.getY()
                        );
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            // A second pointer going down ends the drag and clears pressed, so the detector
            // rejects events until it is pressed again.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (dragging) {
                    dragging = false;
                    listener.onDragEnd(event.getX(), event.getY());
                }
                pressed = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerCount = event.getPointerCount();
                int action = event.getActionIndex();
                // With two pointers in the event one is lifting, so the other becomes the new down
                // point and pressed is set again. The next moves past touchSlop start a fresh drag
                // from there.
                if (pointerCount == 2) {
                    int remainingPointerId = action == 0 ? 1 : 0;
                    downX = event.getX(remainingPointerId);
                    downY = event.getY(remainingPointerId);
                    dragging = false;
                    pressed = true;
                }
                break;
        }
        if (dragging || pressed) {
            return GestureResult.ACCEPT;
        } else {
            return GestureResult.REJECT;
        }
    }
}
