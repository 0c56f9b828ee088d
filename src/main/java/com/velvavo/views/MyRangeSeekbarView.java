/*
 * Range seek bar with its own track drawing, centred vertically on the background drawable's
 * height.
 */
package com.velvavo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.android.rangeview.RangeSeekBarView;

public class MyRangeSeekbarView extends RangeSeekBarView {
    public MyRangeSeekbarView(Context context) {
        super(context, null);
    }

    public MyRangeSeekbarView(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
    }

    public MyRangeSeekbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void drawTrace(Canvas c) {
        // The band height is the background drawable's intrinsic height, or the rect's height when
        // that is 0 or negative. The band is centred, so a 40 px view with a 10 px band starts at
        // y = 15.
        final int backgroundHeight = backgroundDrawable.getIntrinsicHeight() > 0?
                backgroundDrawable.getIntrinsicHeight() : (int) rect.height();
        final int y = (getHeight() - backgroundHeight) / 2;
        float diff = 0;
        // shade the parts of the track outside the selected range
        c.drawRect(leftBound, y, leftPosition + diff, y + backgroundHeight, paint);
        c.drawRect(rightPosition - diff, y, rightBound, y + backgroundHeight, paint);
    }
}
