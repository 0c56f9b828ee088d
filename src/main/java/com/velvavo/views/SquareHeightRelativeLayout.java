/*
 * RelativeLayout that measures as a square sized by its height. The height spec is passed for both
 * dimensions, so an exact 300 px height yields a 300×300 layout, and an AT_MOST height bounds the
 * width the same way.
 */
package com.velvavo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareHeightRelativeLayout extends RelativeLayout {
    public SquareHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareHeightRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
