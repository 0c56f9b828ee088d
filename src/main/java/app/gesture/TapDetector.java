package app.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;

import app.util.GeometryUtils;

/**
 * Detects short taps of a tracked pointer.
 */
public class TapDetector implements TouchHandler {

    //
    // TapListener
    //

    /**
     * Pointer Action
     */
    public interface TapListener {
        /**
         * Pointer Action
         */
        void onTap(float x, float y);
    }

    //
    // Members
    //

    public final TapListener listener;

    public long downTime;

    public int pointerId;

    public PointF downPoint = new PointF();

    public long maxDuration;

    public float maxSlop;

    //
    // Constructor
    //

    /**
     * Creates gesture detector with supplied {@link TapListener}.
     *
     * @param listener The listener.
     */
    public TapDetector(TapListener listener) {
        this.listener = listener;
        maxDuration = 100;
        maxSlop = 20;
    }

    //
    // TouchHandler
    //

    @Override
    public GestureResult handleTouch(MotionEvent event) {
        // On single-pointer events the action index is 0, so this reads the only pointer.
        int actionPointer = event.getActionIndex();
        int actionPointerId = event.getPointerId(actionPointer);
        float actionX = event.getX(actionPointer);
        float actionY = event.getY(actionPointer);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Each new pointer takes over tracking, so only the most recent pointer can tap.
                pointerId = actionPointerId;
                downPoint.set(actionX, actionY);
                // Wall-clock milliseconds, not the event's own time.
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                if (actionPointerId != pointerId) {
                    // Not the pointer we where tracking, ignore it
                    break;
                }
                PointF currPoint = new PointF(actionX, actionY);
                long currTime = System.currentTimeMillis();
                // Defaults allow 20 units of travel and 100 ms; the tap reports the down point,
                // not the release point.
                if (GeometryUtils.distance(currPoint, downPoint) <= maxSlop && currTime - downTime <= maxDuration) {
                    // Released within slop and time limit, report a tap
                    listener.onTap(downPoint.x, downPoint.y);
                }
                break;
            default:
                break;
        }
        // Always REJECT, so the dispatcher never keeps this handler and it sees only non-move
        // events, which is all it reads.
        return GestureResult.REJECT;
    }
}
