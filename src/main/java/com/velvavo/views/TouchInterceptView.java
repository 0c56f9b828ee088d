/*
 * Watches touches bound for child views, without claiming them, to pan and zoom the preview. When
 * an observer is set, onInterceptTouchEvent feeds each event to a dispatcher holding a pan
 * detector and a two-finger detector. Pan moves translate the activity's transform controller by
 * the change since the last reported position. Two-finger moves scale it by the ratio of finger
 * spacing to the previous spacing, and both kinds of move hide the controls. At gesture start a
 * touch-sensitive current tool is told the canvas was touched, and at gesture end the observer is
 * told.
 */
package com.velvavo.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import base.util.DisplayUtils;

import com.velvavo.videoeditor.EditorActivity;

import lib.text.common.geometry.GeometryUtils;
import lib.text.common.geometry.PointUtils;
import lib.text.editor.ui.view.input.gesture.core.detectors.GestureDispatcher;
import lib.text.editor.ui.view.input.gesture.core.detectors.PanGestureDetector;
import lib.text.editor.ui.view.input.gesture.core.detectors.TwoFingerGestureDetector;
import lib.video.editor.EditorTool;
import lib.video.editor.PreviewTouchObserver;
import lib.video.tools.TouchSensitiveTool;

public class TouchInterceptView extends FrameLayout implements TwoFingerGestureDetector.Listener, PanGestureDetector.Listener {

    public static final String TAG = "TouchInterceptView";

    /**
     * Scratch points reused on every two-finger move; prevPoint1 and prevPoint2 hold the last
     * finger positions, so each move scales by the change since the previous move.
     */
    public PointF pivot = new PointF();
    public PointF downPoint1 = new PointF();
    public PointF downPoint2 = new PointF();
    public PointF prevPoint1 = new PointF();
    public PointF prevPoint2 = new PointF();
    public PointF tempPoint = new PointF();
    public PointF currPoint1 = new PointF();
    public PointF currPoint2 = new PointF();
    public GestureDispatcher touchDispatcher = new GestureDispatcher();
    public PanGestureDetector gestureListener = new PanGestureDetector(this);
    /**
     * onPanMove treats its arguments as positions, and the difference from these last values gives
     * the translation.
     */
    public float lastGestureX;
    public float lastGestureY;
    /**
     * Cast to PreviewTouchObserver wherever it is used, so any observer set must be of that type.
     */
    public TouchObserver touchObserver;

    public interface TouchObserver {
    }

    public TouchInterceptView(Context context) {
        this(context, null);
    }

    public TouchInterceptView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TouchInterceptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureListener.setTouchSlop(DisplayUtils.dpToPxSize(getContext(), 6.0F));
        // The pan detector is registered before the two-finger detector.
        touchDispatcher.detectors.add(gestureListener);
        touchDispatcher.detectors.add(new TwoFingerGestureDetector(this));
    }

    @Override
    public void onPanStart(float startX, float startY) {
        // Seeding the last position makes the first move translate by its distance from the start
        // point.
        lastGestureX = startX;
        lastGestureY = startY;
        if (touchObserver != null) {
            EditorTool activeFragment = EditorActivity.getToolManager(((PreviewTouchObserver) touchObserver).activity).currentTool;
            if (activeFragment instanceof TouchSensitiveTool) {
                ((TouchSensitiveTool) activeFragment).onCanvasTouched();
            }
        }
    }

    @Override
    public void onPanEnd(float toX, float toY) {
        if (touchObserver != null) {
            ((PreviewTouchObserver) touchObserver).onGestureEnd();
        }
    }

    @Override
    public void onPanCancel(float fromX, float toX) {
    }

    @Override
    public void onPanMove(float deltaX, float deltaY) {
        // Repeated identical positions are skipped but still recorded below; e.g. from (100,100) a
        // move to (110,95) translates by (10,-5).
        if (touchObserver != null && (lastGestureX != deltaX || lastGestureY != deltaY)) {
            String message = "onGesture " + deltaX + ":" + deltaY;
            float distanceX = deltaX - lastGestureX;
            float distanceY = deltaY - lastGestureY;
            PreviewTouchObserver observer = (PreviewTouchObserver) touchObserver;
            EditorActivity.getControls(observer.activity).setVisible(false);
            EditorActivity.getTransformController(observer.activity).translate(distanceX, distanceY);
        }
        lastGestureX = deltaX;
        lastGestureY = deltaY;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public void setTouchObserver(TouchObserver touchObserver2) {
        this.touchObserver = touchObserver2;
    }

    @Override
    public void onTwoFingerStart(float id1, float x1, float id2, float y1) {
        // The first two arguments form the first finger's point and the last two the second's.
        // Both down and previous points are seeded, so the first move compares against the start
        // positions.
        downPoint1.set(id1, x1);
        downPoint2.set(id2, y1);
        prevPoint1.set(id1, x1);
        prevPoint2.set(id2, y1);
        if (touchObserver != null) {
            EditorTool activeFragment = EditorActivity.getToolManager(((PreviewTouchObserver) touchObserver).activity).currentTool;
            if (activeFragment instanceof TouchSensitiveTool) {
                ((TouchSensitiveTool) activeFragment).onCanvasTouched();
            }
        }
    }

    @Override
    public void onTwoFingerMove(float toX1, float toY1, float curX2, float curY2) {
        currPoint1.set(toX1, toY1);
        currPoint2.set(curX2, curY2);
        PointUtils.midpoint(currPoint1, currPoint2, pivot);
        PointUtils.midpoint(prevPoint1, prevPoint2, tempPoint);
        // Ratio of the current finger spacing to the previous spacing, with the previous spacing
        // floored at 1 pixel; e.g. spacing growing from 200 to 220 gives 1.1.
        float scale = GeometryUtils.distance(currPoint1, currPoint2) / Math.max(1.0f, GeometryUtils.distance(prevPoint1, prevPoint2));
        // onInterceptTouchEvent feeds the detectors only when touchObserver is set, so it is cast
        // here without a null check.
        PreviewTouchObserver observer = (PreviewTouchObserver) touchObserver;
        EditorActivity.getControls(observer.activity).setVisible(false);
        EditorActivity.getTransformController(observer.activity).scaleBy(scale, 0);
        // Storing the current points as previous makes each scale relative to the last move, not
        // to the gesture start.
        prevPoint1.set(currPoint1);
        prevPoint2.set(currPoint2);
    }

    @Override
    public void onTwoFingerEnd(float x, float y, float curX, float curY) {
        if (touchObserver != null) {
            ((PreviewTouchObserver) touchObserver).onGestureEnd();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Detection only observes events; the intercept result is left to the FrameLayout default.
        if (touchObserver != null) {
            touchDispatcher.dispatch(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
