/*
 * Range slider that forwards every touch to SplitRangeView but adjusts what it reports as handled.
 */
package com.velvavo.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.rangeview.SplitRangeView;

public class FixRangeView extends SplitRangeView {
    public final PointF touchDownPoint = new PointF();

    public FixRangeView(Context context) {
        this(context, null);
    }

    public FixRangeView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FixRangeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The down point is kept so that later moves can be measured against it.
            touchDownPoint.set(ev.getX(), ev.getY());

            super.onTouchEvent(ev);

            // The superclass still sees the down event, but false is reported to the caller.
            return false;
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float diffX = ev.getX() - touchDownPoint.x;
            float diffY = ev.getY() - touchDownPoint.y;

            // For example, a down at (10,10) and a move to (40,20) give diffX 30 > diffY 10. That
            // horizontal move is forwarded but reported as unhandled. A more vertical move returns
            // the superclass result.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                super.onTouchEvent(ev);

                return false;
            } else {
                return super.onTouchEvent(ev);
            }
        }

        return super.onTouchEvent(ev);
    }
}
