/*
 * Keeps a RelativeLayout's content inside the visible window frame when something such as a
 * keyboard shrinks it. On each layout it reads the visible display frame into a reused Rect; if
 * the frame height differs from the measured height by more than scrollableMinimum, it remeasures
 * to exactly that height and lays children out down to the frame's bottom, otherwise it lays out
 * normally.
 */
package com.solsavex.addtext.ui.editor;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import app.editor.overlay.EditorUtils;

public class EditorContainerView extends RelativeLayout {

    public Rect previousRect;
    /* If we have a keyboard visible bigger than this size, we adjust the layout to finish
     * above the keyboard rather than resizing. */
    public int scrollableMinimum;

    public EditorContainerView(Context context) {
        this(context, null);
    }

    public EditorContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EditorContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.previousRect = new Rect();
        this.scrollableMinimum = EditorUtils.dpToPixels(80.0F);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        if (previousRect != null){

            getWindowVisibleDisplayFrame(previousRect);
            int normalHeight = previousRect.bottom;
            int statusHeight = previousRect.top;

            // The positive-height check skips layouts that come before any measure. For example, a
            // frame with top 50 and bottom 1200 gives 1150, and against a measured height of 1800
            // the gap of 650 triggers the remeasure if it exceeds the threshold.
            if ((getMeasuredHeight() > 0) &&
                    Math.abs((normalHeight-statusHeight) - getMeasuredHeight()) > scrollableMinimum) {
                measure(MeasureSpec.makeMeasureSpec(r-l, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(normalHeight-statusHeight, MeasureSpec.EXACTLY));
                super.onLayout(true, l, t, r, normalHeight);
                return;
            } else {
                int newDelta = previousRect.bottom;
            }
        }
        super.onLayout(changed, l, t, r, b);
    }

}
