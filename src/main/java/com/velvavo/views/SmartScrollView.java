/*
 * ScrollView that runs each touch event through a GestureDetector with ScrollStateListener first.
 */
package com.velvavo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class SmartScrollView extends ScrollView {
    /**
     * Field initializers run after the ScrollView constructor, so getContext() is already set
     * here.
     */
    public final GestureDetector gestureDetector = new GestureDetector(getContext(), new ScrollStateListener());

    public SmartScrollView(Context context) {
        this(context, null);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SmartScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // A tap without scrolling is not passed to ScrollView and is reported as unhandled. Other
        // events reach ScrollView as usual.
        if (gestureDetector.onTouchEvent(ev)) {
            return false;
        }

        return super.onTouchEvent(ev);
    }
}
