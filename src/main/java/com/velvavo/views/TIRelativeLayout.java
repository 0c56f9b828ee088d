/*
 * RelativeLayout that sends every touch event to a GestureDetector before the normal
 * RelativeLayout handling. The detector records in the public scrolled field whether the current
 * gesture has scrolled since its down event. The detector's result is ignored, so the layout's own
 * touch handling is unchanged.
 */
package com.velvavo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TIRelativeLayout extends RelativeLayout {
    public final      GestureDetector gestureDetector;
    public            boolean         scrolled;

    public TIRelativeLayout(Context context) {
        this(context, null);
    }

    public TIRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TIRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The anonymous listener writes the outer scrolled field and returns the default
        // SimpleOnGestureListener results.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public final boolean onDown(MotionEvent e) {
                scrolled = false;

                return super.onDown(e);
            }

            @Override
            public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrolled = true;

                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public final boolean onSingleTapUp(MotionEvent e) {
                boolean wasScrolled = scrolled;

                return super.onSingleTapUp(e);
            }
        });
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event regardless of what it returns, so scrolled follows the
        // whole gesture.
        gestureDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }
}
