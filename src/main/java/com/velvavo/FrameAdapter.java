/*
 * Supplies a fixed 50 placeholder frames to a RecyclerView. Each frame is a 100-pixel-wide,
 * full-height ImageView held in RVTestActivity.FrameHolder and given the gd_button background on
 * bind, with no data behind the positions.
 */
package com.velvavo;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.videoeditor.R;

public final class FrameAdapter extends RecyclerView.Adapter {

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView iv = new ImageView(parent.getContext());
        iv.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new RVTestActivity.FrameHolder(iv);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setBackgroundResource(R.drawable.gd_button);
    }

    @Override
    public final int getItemCount() {
        return 50;
    }
}
