/*
 * ViewPager that can be locked against paging and that does not throw IllegalArgumentException
 * from touch interception. Exceptions caught there are reported to Crashlytics.
 */
package com.solsavex.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class HackyViewPager extends ViewPager {

    public boolean locked;

    public HackyViewPager(final Context context) {

        super(context);
        this.locked = false;
    }

    public HackyViewPager(final Context context, final AttributeSet attrs) {

        super(context, attrs);
        this.locked = false;
    }

    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent motionEvent) {

        // While locked it never intercepts, so the touch events pass to the child views.
        if (this.locked) {
            return false;
        }

        try {
            return super.onInterceptTouchEvent(motionEvent);
        } catch (final IllegalArgumentException e) {

            // Records the exception and reports the event as not intercepted, so the gesture goes
            // on to the children.
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {

        // When locked, super is never reached and the event counts as unhandled.
        return !this.locked && super.onTouchEvent(motionEvent);
    }

    public void setLocked(final boolean b) {
        this.locked = b;
    }
}
