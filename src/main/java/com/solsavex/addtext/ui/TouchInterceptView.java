/*
 * FrameLayout that watches touches on their way to its children without taking them over:
 * onInterceptTouchEvent feeds each event to a GestureDispatcher holding a drag detector and a
 * two-finger pan detector, then returns the default intercept result. One-finger drags reach the
 * TouchObserver as incremental pan offsets, and two-finger moves as a step scale ratio and a step
 * rotation in degrees. The start and end of either gesture map to onGestureStart and onGestureEnd.
 * Events are dispatched only while an observer is set.
 */
package com.solsavex.addtext.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.util.GeometryUtils;
import app.util.PointUtils;
import app.editor.overlay.EditorUtils;
import app.gesture.DragDetector;
import app.gesture.GestureDispatcher;
import app.gesture.MultiTouchPanDetector;

public class TouchInterceptView extends FrameLayout implements MultiTouchPanDetector.PanListener, DragDetector.DragListener {

    public final static String TAG = TouchInterceptView.class.getSimpleName();
    public TouchObserver touchObserver;
    public float lastX;
    public float lastY;
    public PointF currentMidpoint = new PointF();
    public PointF startPointer1 = new PointF();
    public PointF startPointer2 = new PointF();
    public PointF previousPointer1 = new PointF();
    public PointF previousPointer2 = new PointF();
    public PointF previousMidpoint = new PointF();
    public PointF currentPointer1 = new PointF();
    public PointF currentPointer2 = new PointF();

    public GestureDispatcher gestureDispatcher = new GestureDispatcher();
    public DragDetector dragDetector;

    public TouchInterceptView(Context context) {
        this(context,null);
    }

    public TouchInterceptView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public TouchInterceptView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        dragDetector = new DragDetector(this);
        // The drag detector's touchSlop is set to 6 dp converted to pixels.
        dragDetector.touchSlop = EditorUtils.dpToPx(6f);
        gestureDispatcher.handlers.add(dragDetector);
        var pinchDetector = new MultiTouchPanDetector(this);
        gestureDispatcher.handlers.add(pinchDetector);
    }

    @Override
    public void onDragStart(float x, float y) {
        // Seeds the last point so the first move reports an offset from where the drag began.
        lastX=x;
        lastY=y;
        if (touchObserver != null) {
            touchObserver.onGestureStart();
        }
    }

    @Override
    public void onPanStart(float x1, float y1, float x2, float y2) {
        // Previous points start at the touch points, so the first move's scale and rotation are
        // measured from the start.
        startPointer1.set(x1,y1);
        startPointer2.set(x2,y2);
        previousPointer1.set(x1,y1);
        previousPointer2.set(x2,y2);
        if (touchObserver != null) {
            touchObserver.onGestureStart();
        }
    }

    @Override
    public void onDragEnd(float x, float y) {
        if (touchObserver != null) {
            touchObserver.onGestureEnd();
        }
    }

    @Override
    public void onPanEnd(float x1, float y1, float x2, float y2) {
        if (touchObserver != null) {
            touchObserver.onGestureEnd();
        }
    }

    @Override
    public void onHistoryPoint(float x,float y) {
        
    }

    @Override
    public void onPanMove(float x1, float y1, float x2, float y2) {
        currentPointer1.set(x1,y1);
        currentPointer2.set(x2,y2);

        PointUtils.midpoint(currentPointer1,currentPointer2,currentMidpoint);
        PointUtils.midpoint(previousPointer1,previousPointer2,previousMidpoint);

        var prevDist = GeometryUtils.distance(previousPointer1, previousPointer2);
        var currDist = GeometryUtils.distance(currentPointer1, currentPointer2);
        // Ratio of finger spacing between two consecutive moves, e.g. 100 px to 110 px gives 1.1;
        // the divisor is at least 1 px so near-coincident fingers don't divide by zero.
        var scale = currDist / Math.max(1f, prevDist);

        var prevAngle = Math.atan2(
                previousPointer1.y - previousPointer2.y,
                previousPointer1.x - previousPointer2.x
        );

        var currAngle = Math.atan2(
                currentPointer1.y - currentPointer2.y,
                currentPointer1.x - currentPointer2.x
        );

        // IEEEremainder wraps the angle change into -π..π so crossing the ±180° line doesn't give
        // a near-360° jump, e.g. 179° to -179° reports 2°, not -358°.
        var rotation = (float) Math.toDegrees(Math.IEEEremainder(currAngle - prevAngle, 2 * Math.PI));

        // Not null-checked here; onInterceptTouchEvent dispatches only while an observer is set.
        touchObserver.onPointerUp(scale, rotation);

        // Current points become the previous ones, so each call reports the change since the last
        // move, not since the start.
        previousPointer1.set(currentPointer1);
        previousPointer2.set(currentPointer2);
    }

    @Override
    public void onDragMove(float x, float y) {
        // Moves with no change are skipped, and each offset is relative to the last reported
        // point.
        if(touchObserver != null && (lastX != x || lastY != y)){
            touchObserver.onPan(x - lastX, y - lastY);
        }
        lastX=x;
        lastY=y;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if(touchObserver != null)
            gestureDispatcher.dispatch(motionEvent);
        // Returns the default intercept result, so children keep receiving the events this view
        // only watches.
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public void setTouchObserver(TouchObserver touchObserver) {
        this.touchObserver = touchObserver;
    }

    /**
     * onPan gets offsets since the previous drag point, and onPointerUp gets the step scale and
     * rotation computed in onPanMove.
     */
    public interface TouchObserver {
        void onGestureEnd();

        void onGestureStart();

        void onPan(float dx, float dy);

        void onPointerUp(float scale, float rotation);
    }

}
