/*
 * FrameLayout that checks the window's visible display frame on each layout. When the visible
 * height differs from its measured height by more than 80 dp, it re-measures itself to the visible
 * height and lays out its children against the frame's bottom.
 */
package com.velvavo.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.editor.StorageUtils;

public class FullSFrameLayout extends FrameLayout {
    /**
     * Threshold in pixels, e.g. 160 px at density 2.
     */
    public final int    resizeThreshold = StorageUtils.dpToPx(80.0F);
    public final Rect   visibleFrame    = new Rect();

    public FullSFrameLayout(Context context) {
        this(context, null);
    }

    public FullSFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FullSFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (visibleFrame != null && !isInEditMode()) {
            getWindowVisibleDisplayFrame(visibleFrame);

            int newBottom = visibleFrame.bottom;

            int visibleFrameRootTop = visibleFrame.top;

            // Skipped until the first measure has produced a height.
            if (getMeasuredHeight() > 0) {
                int newHeight = newBottom - visibleFrameRootTop;

                // Example: measured 1800 px and visible 1000 px give a difference of 800, which
                // exceeds 160, so the view is re-measured to exactly 1000 px.
                if (Math.abs(newHeight - getMeasuredHeight()) > resizeThreshold) {
                    measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));

                    // changed is forced to true so that children are repositioned for the new
                    // height.
                    super.onLayout(true, left, top, right, newBottom);

                    return;
                }
            }

            newBottom = visibleFrame.bottom;
        }

        super.onLayout(changed, left, top, right, bottom);
    }
}
