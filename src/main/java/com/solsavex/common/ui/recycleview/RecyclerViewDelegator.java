/*
 * RecyclerView that passes each touch event to an optional ScaleGestureDetector before the normal
 * RecyclerView handling. This lets pinch gestures be detected alongside scrolling.
 */
package com.solsavex.common.ui.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewDelegator extends RecyclerView {

    /**
     * Null disables scale detection; the value is set through setScaleDetector.
     */
    public ScaleGestureDetector scaleDetector;

    public void setScaleDetector(final ScaleGestureDetector scaleDetector) {
        this.scaleDetector = scaleDetector;
    }

    public RecyclerViewDelegator(final Context context) {
        super(context);
    }

    public RecyclerViewDelegator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewDelegator(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {

        if (null != scaleDetector) {
            // The detector's return value is ignored, so the result always comes from super and
            // scrolling still works during a pinch.
            scaleDetector.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }
}
