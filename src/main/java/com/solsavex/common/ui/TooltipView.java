/*
 * LinearLayout subclass that stores the view given to setAnchorView in the public anchorView
 * field.
 */
package com.solsavex.common.ui;

import android.view.View;
import android.widget.LinearLayout;

public class TooltipView extends LinearLayout {

    protected TooltipView() {
        super(null);
    }

    public void setAnchorView(View view) {
        this.anchorView = view;
    }

    public void setTitle(String str) {
        throw null;
    }

    public void setTooltipTextBackgroundColor(int color) {
        throw null;
    }

    public void setTooltipTextColor(int color) {
        throw null;
    }

    public void setArrowPosition(int gravity) {
    }

    /**
     * Null until setAnchorView is called.
     */
    public View anchorView;

    public void setDismissFromOutside(boolean dismissFromOutside) {
    }

    public void setTooltipPosition(int tooltipPosition) {
    }
}
