/*
 * A frame layout measured with its height spec in both directions, so it becomes a square sized by
 * its height, and children are measured against that.
 */
package com.velvavo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareHeightFrameLayout extends FrameLayout {

    public SquareHeightFrameLayout(Context context) {
        super(context);
    }

    public SquareHeightFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
