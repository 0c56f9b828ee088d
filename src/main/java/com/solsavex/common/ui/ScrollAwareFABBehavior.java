/*
 * CoordinatorLayout behavior that hides a floating action button while content scrolls down and
 * shows it again when it scrolls up, reacting only to vertical nested scrolls. The (Context,
 * AttributeSet) constructor is the form CoordinatorLayout uses when a behavior is named in layout
 * XML.
 */
package com.solsavex.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Positive dyConsumed calls hide only while the button is visible. Negative dyConsumed calls
        // show only while it is not visible.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide();
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // This is an equality test rather than a bit test, so a nested scroll that reports both
        // axes at once is declined and onNestedScroll is not called for it.
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL;
    }
}
