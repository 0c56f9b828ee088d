package com.solsavex.addtext.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout where the width is always equal to the height.
 * This effectively makes it a square regardless of how it's used in layout XMLs.
 */
public class SquareHeightFrameLayout extends FrameLayout {

    public SquareHeightFrameLayout(Context context) {
        super(context);
    }

    public SquareHeightFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The width is measured under the height's constraints. With an exact height, both dimensions
     * come out equal.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Pass the heightMeasureSpec as the widthMeasureSpec to force the width to match the height.
        // This ensures the view is always a square.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
