package app.editor.background;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.velvavo.project.MediaData;
import com.solsavex.addtext.ui.EditorSeekBar;

import app.ui.recycler.SelectableListAdapter;

/**
 * TrimSeek clip length for the currently selected adapter item. Updated values are managed by the
 * state
 */
public class TrimSeekListener implements EditorSeekBar.ProgressListener {

    public final MediaEditorState state;
    public final EditorSeekBar seekBar;

    public TrimSeekListener(MediaEditorState state, EditorSeekBar seekBar) {
        this.state = state;
        this.seekBar = seekBar;
    }

    @Override
    public void onTouchReleased() {
        //post end state - the last selected item will change its size
        SelectableListAdapter selectable = state.adapter;
        int position = selectable.getLastSelectedPosition();
        // The "finish" payload makes MediaPreviewAdapter scale the duration text back down.
        selectable.notifyItemRangeChanged(position, 1, "finish");
    }

    @Override
    public void onProgressChanged(int min, int progress) {
        // Progress is stored as the selected clip's duration in ms, then a "progress" payload
        // refreshes its tile.
        MediaData selectedItem = state.adapter.getSelectedItem();
        if (selectedItem == null) {
            return;
        }
        //update model data
        state.durations.put(selectedItem, progress);
        //update the view  representation
        SelectableListAdapter selectable = state.adapter;
        int position = selectable.getLastSelectedPosition();
        selectable.notifyItemRangeChanged(position, 1, "progress");

        //sliding window- if its already on the edge seek ahead
        if (progress == seekBar.getMax()) {
            // Sliding window: at the upper end both ends shift up by defaultDurationMs. Example:
            // 0..20000 at 20000 becomes 10000..30000.
            int newMin = seekBar.getMin() + state.defaultDurationMs;
            int newMax = seekBar.getMax() + state.defaultDurationMs;
            seekBar.min = newMin;
            seekBar.max = newMax;
        } else if (progress == seekBar.getMin() && progress > 0) {
            //shift the one step back
            int newMin = Math.max(0, seekBar.getMin() - state.defaultDurationMs);
            int newMax = Math.max(2000, seekBar.getMax() - state.defaultDurationMs);
            seekBar.min = newMin;
            seekBar.max = newMax;
        } else {
            return;
        }

        // A synthetic cancel ends the current touch so the drag does not continue against the old
        // range. The event is recycled after dispatch.
        long now = SystemClock.uptimeMillis();
        MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        seekBar.dispatchTouchEvent(cancelEvent);
        cancelEvent.recycle();

        //update the preview image to new position
        seekBar.updateProgress(progress, false);
    }

}
