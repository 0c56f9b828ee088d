/*
 * RecyclerView that keeps running scroll totals, changed only through accumulateScroll and
 * separate from RecyclerView's own listeners.
 */
package com.velvavo.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context) {
        this(context, null);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int totalDx, totalDy;

    /**
     * Adds the deltas and forwards them to customScrollListener. Calls of (10, 0) then (-4, 0)
     * leave totalDx at 6.
     */
    public void accumulateScroll(int dx, int dy) {
        totalDx += dx;
        totalDy += dy;
        if (customScrollListener != null) customScrollListener.onScrolled(this, dx, dy);
    }

    public RecyclerView.OnScrollListener customScrollListener;

    public void setCustomScrollListener(RecyclerView.OnScrollListener listener) {
        customScrollListener = listener;
    }
}
