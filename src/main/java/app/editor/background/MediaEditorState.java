package app.editor.background;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.project.MediaData;
import com.velvavo.videoeditor.R;
import com.solsavex.addtext.ui.EditorSeekBar;

import app.editor.IndexedValueListener;
import app.editor.StorageUtils;
import app.ui.recycler.SelectableListAdapter;

import java.util.HashMap;

/**
 * holds the state of the media clip list
 */
public class MediaEditorState {
    //adapter which holds the data
    public SelectableListAdapter<MediaData, MediaViewHolder> adapter;
    /**
     * Duration overrides in ms, keyed by clip. getDuration falls back to the clip's own length
     * when no entry exists.
     */
    public HashMap<MediaData, Integer> durations = new HashMap<>();
    //trim range on each side of the current duration
    public int defaultDurationMs = 10000;

    public static void requestMediaAccess(boolean newApi, Activity context, View targetView) {
        //get all media access
        if (newApi) {
            StorageUtils.startPicker(context, 100, 101, "");
        } else {
            StorageUtils.startPicker(context, 101, false);
        }
    }

    //returns the override duration; as updated by the trimSeekBar if present; actual length otherwise.
    public final long getDuration(MediaData data) {
        Integer duration = durations.get(data);
        if (duration != null) {
            return duration;
        }
        return data.getTotalDuration();
    }

    //set views for the bottom items
    public final void bindItem(ImageView nonsteek, EditorSeekBar trimSeekBar, MediaData data) {
        // Unboxes directly, so the item must already have an entry. A missing one throws
        // NullPointerException.
        int duration1 = durations.get(data);
        //set the trim range
        int start = Math.max(0, duration1 - defaultDurationMs);
        int end = duration1 + defaultDurationMs;
        //show audio icon- if image show the change duration view
        trimSeekBar.min=start;
        trimSeekBar.max=end;
        // Progress is set after the range so it falls inside it.
        trimSeekBar.setProgress(duration1);
        if (data.isImage()) {
            trimSeekBar.setVisibility(View.VISIBLE);
            nonsteek.setVisibility(View.GONE);
        } else {
            trimSeekBar.setVisibility(View.GONE);
            if (data.hasAudioTrack()) {
                nonsteek.setVisibility(View.VISIBLE);
                nonsteek.setImageResource((data.isSilent()) ? R.drawable.ic_baseline_volume_off_24 : R.drawable.ic_baseline_volume_up_24);
            } else {
                nonsteek.setVisibility(View.GONE);
            }
        }

    }

    //toggle mute for currently selected item
    public void toggleMute(ImageView audioView, IndexedValueListener callback, View v) {
        int adapterPosition = adapter.getLastSelectedPosition();
        if (adapterPosition < 0) {
            return;
        }
        MediaData data = adapter.getItem(adapterPosition);
        if (data == null) {
            return;
        }
        //flip the icon
        audioView.setImageResource(data.isSilent() ? R.drawable.ic_baseline_volume_up_24 : R.drawable.ic_baseline_volume_off_24);
        //toggle the silent flag
        data.setSilent(!data.isSilent());
        callback.onValueChanged(data, adapterPosition);
    }

    //duplicate the currently selected clip
    public void duplicateClip(IndexedValueListener callback, View v) {
        //clone the currently selected
        int adapterPosition = adapter.getLastSelectedPosition();
        if (adapterPosition < 0) {
            return;
        }
        // The clone goes right after the original. getItem(adapterPosition) still returns the
        // original, so the clone inherits its effective duration, truncated to int.
        MediaData clone = adapter.getItem(adapterPosition).cloneA();
        //add to adapter and set the duration map
        adapter.addItem(clone, adapterPosition + 1);
        durations.put(clone, (int) getDuration(adapter.getItem(adapterPosition)));
        // -1 passes no selected index, and the new item is selected right after.
        callback.onValueChanged(adapter.items, -1);
        //select the newly added item
        adapter.select(adapterPosition + 1, true);
    }

    //select the position and bind the seekbar
    public void bindHolder(SelectableListAdapter.SelectionListener listener, ImageView nonsteek, EditorSeekBar steek, int position) {
        // The selection changes first so getSelectedItem returns the new item when binding.
        listener.onSelectionChanged(position);
        bindItem(nonsteek, steek, adapter.getSelectedItem());
    }

    public static class MediaViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView durationText;

        public MediaViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.v_thumb);
            durationText = view.findViewById(R.id.v_duration);
        }
    }



}
