/*
 * Maps slider fractions to milliseconds of the track and stores them as the adapter's shared
 * startPosition and endPosition, which the adapter's polling and select button then read.
 */
package app;

import androidx.recyclerview.widget.RecyclerView;

import com.android.rangeview.RangeSeekBarView;

import app.editor.MediaItem;

/**
 * Turns range seek bar drags into the adapter's trim range: onRangeChanged marks a drag in
 * progress and onRangeReleased applies the final range.
 */
public class CutRangeListener implements RangeSeekBarView.RangeSeekBarListener {

    public final AudioListAdapter adapter;
    public final AudioListAdapter.AudioViewHolder holder;

    public CutRangeListener(AudioListAdapter adapter, AudioListAdapter.AudioViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onRangeChanged(float minValue, float maxValue) {
        adapter.isDragging = true;
    }

    @Override
    public void onRangeReleased(float minValue, float maxValue) {
        adapter.isDragging = false;
        // A recycled or removed holder has no position, so the release is ignored.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        MediaItem item = adapter.getItem(holder.getAdapterPosition());
        long duration = ((adapter.player != null) && (adapter.player.getDuration() > 0)) ?
                adapter.player.getDuration() : item.duration;
        // An unknown duration ignores the range. Example: 30000 ms with 0.1 to 0.5 gives start
        // 3000 and end 15000, and the player seeks only if the start moved.
        if (duration > 0) {
            long position = (long) (duration * minValue);
            adapter.endPosition = (long) (duration * maxValue);
            if ((adapter.player != null) && (position != adapter.startPosition)) {
                adapter.player.seekTo(position);
            }
            adapter.startPosition = position;
            if (adapter.startPosition < 0) {
                adapter.startPosition = 0;
            }
        }
    }
}
