/*
 * Extends LinearLayoutManager so that smooth scrolling to a position runs at an adjustable pace,
 * set by scrollSpeed through a LinearSmoothScroller.
 */
package com.solsavex.common.ui.recycleview;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class SpeedScrollLinearLayoutManager extends LinearLayoutManager {
    /**
     * Higher values make the scroll slower, because this is the numerator of the
     * milliseconds-per-pixel rate.
     */
    public float scrollSpeed = 300f;
    public Context context;

    public SpeedScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);

        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, final RecyclerView.State state, int position) {

        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(context) {
                    @Override
                    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel: at 480 dpi, 300 divided by 480 gives 0.625 ms,
                        // so crossing 1000 pixels takes about 625 ms.
                        return scrollSpeed /displayMetrics.densityDpi;
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // Delegates to the layout manager, so the scroll direction follows its
                        // orientation and reverseLayout.
                        return SpeedScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                    }
                };

        // The requested position is stored on the scroller before it is handed to startSmoothScroll(...).
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
