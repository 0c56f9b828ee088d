/*
 * Scroll listener attached to the frame strip; its onScrolled does nothing.
 */
package com.velvavo;

import androidx.recyclerview.widget.RecyclerView;

public final class FrameScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }
}
