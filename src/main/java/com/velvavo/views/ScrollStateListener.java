/*
 * Gesture listener that reports a single tap only if no scroll occurred since the last down.
 * onDown clears scrolled, onScroll sets it, and onSingleTapUp returns its negation.
 */
package com.velvavo.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class ScrollStateListener extends GestureDetector.SimpleOnGestureListener {
    public boolean scrolled;

    @Override
    public final boolean onDown(MotionEvent e) {
        scrolled = false;

        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrolled = true;

        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return !scrolled;
    }
}
