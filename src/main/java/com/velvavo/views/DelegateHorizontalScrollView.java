/*
 * Horizontal scroll view for timeline rows. While the user drags or flings it, it keeps sibling
 * rows and the timeline's recycler at the same horizontal offset, and it reports when scrolling
 * comes to rest. The listener given to setScrollChangeListener must be an OverlayTimeline, as
 * every use casts it. Touch handling marks dragging and, on release, starts a 100 ms polling
 * check. onScrollChanged syncs only until that check declares the scroll settled.
 */
package com.velvavo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import app.editor.EditorListener;
import app.editor.OverlayTimeline;

public class DelegateHorizontalScrollView extends HorizontalScrollView {
    /**
     * Marker type only; it declares no methods.
     */
    public interface ScrollChangeListener {
    }

    public boolean touchEnabled = true;
    public ScrollChangeListener scrollChangeListener;
    public int lastScrollX, lastIdleScrollX;
    public boolean dragging, scrollSettled = true;
    public final GestureDetector gestureDetector;

    public DelegateHorizontalScrollView(Context context) {
        this(context, null);
    }

    public DelegateHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DelegateHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (scrollChangeListener != null) {
                    OverlayTimeline tl = (OverlayTimeline) scrollChangeListener;
                    tl.explicitTap = true;
                    ((EditorListener) tl.callback).onOverlayClicked(null, false);
                    tl.explicitTap = false;
                }
                return false;
            }
        });
    }

    /**
     * Reposts itself for the next frame until the child has a non-zero width, because a scroll
     * made before layout would be clamped to 0. While the row's panel is gone it waits frame by
     * frame rather than spinning the main thread.
     */
    public Runnable restoreScrollRunnable = new Runnable() {
        @Override
        public void run() {
            View child = getChildAt(0);
            if (child != null && child.getWidth() != 0)
                scrollTo(targetScrollX, 0);
            else postOnAnimation(this);
        }
    };

    /**
     * Offset that restoreScrollRunnable applies; it must be set before the runnable is posted.
     */
    public int targetScrollX;

    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
    }

    /**
     * After a release it polls every 100 ms. Once getScrollX() equals the value seen 100 ms
     * earlier, the scroll is settled and onConfirm fires. Example: released at 300, a fling
     * reaches 420 by the first check, so it reschedules; still at 420 on the next check, so it
     * confirms. A new drag or a cleared listener stops the polling.
     */
    public Runnable idleCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!dragging && scrollChangeListener != null) {
                if (getScrollX() == lastIdleScrollX) {
                    scrollSettled = true;
                    ((OverlayTimeline) scrollChangeListener).scrollListener.onConfirm();
                } else {
                    lastIdleScrollX = getScrollX();
                    postDelayed(this, 100);
                }
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With touch disabled the view neither intercepts nor consumes events, so touches go to
        // children or pass through.
        if (!touchEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchEnabled) {
            gestureDetector.onTouchEvent(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    lastIdleScrollX = getScrollX();
                    removeCallbacks(idleCheckRunnable);
                    postDelayed(idleCheckRunnable, 100);
                    break;
                // Clearing scrollSettled on a move is what lets onScrollChanged pass the offset on
                // to other rows.
                case MotionEvent.ACTION_MOVE:
                    dragging = true;
                    scrollSettled = false;
            }
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        //stop cascading
        if (!scrollSettled && scrollChangeListener != null) {
            int newScroll = getScrollX();
            OverlayTimeline tl = (OverlayTimeline) scrollChangeListener;
            // Nothing is passed on while the timeline itself is already scrolling.
            if (!tl.scrolling) {
                for (int i = 0; i < tl.rangeViews.size(); i++) {
                    View rangeView = tl.rangeViews.get(i);
                    DelegateHorizontalScrollView scrollView = (DelegateHorizontalScrollView) rangeView.getParent().getParent();
                    if (scrollView == this) {
                        continue;
                    }
                    // avoid cascading scrolls
                    scrollView.setScrollChangeListener(null);
                    scrollView.scrollTo(newScroll, 0);
                    scrollView.setScrollChangeListener(tl);
                    tl.rowOffsets.set(i, newScroll);
                }
                // After the rows, the recycler moves by the difference from tl.scrollOffset, with
                // skipChildSync set around the call. Example: newScroll 250 against an offset of
                // 200 scrolls it by 50.
                tl.skipChildSync = true;
                tl.recycler.scrollBy(newScroll - tl.scrollOffset, 0);
                tl.skipChildSync = false;
            }
        }
        lastScrollX = getScrollX();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setScrollChangeListener(ScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }
}
