package com.solsavex.common.ui.recycleview;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.s.e.u;

public class SpeedScrollLinearLayoutManager extends LinearLayoutManager {
    public float scrollSpeed = 300f;
    public Context context;

    public SpeedScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(orientation, reverseLayout);

        this.context = context;
    }

    @Override
    public void a(RecyclerView recyclerView, final RecyclerView.a0 state, int position) {

        u linearSmoothScroller =
                new u(context) {
                    @Override
                    public float a(DisplayMetrics displayMetrics) {
                        // The result shrinks as density rises. With the default 300 and 480 dpi it
                        // is 0.625; at 160 dpi it is 1.875.
                        return scrollSpeed /displayMetrics.densityDpi;
                    }

                    @Override
                    public PointF a(int targetPosition) {
                        return SpeedScrollLinearLayoutManager.this.a(targetPosition);
                    }
                };

        // The requested position is stored on the scroller before it is handed to a(...).
        linearSmoothScroller.a = position;
        a(linearSmoothScroller);
    }
}
