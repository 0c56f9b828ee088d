/*
 * When the clip list view leaves the window, reports the adapter's list and last selected position
 * to the listener. It then clears the duration overrides and drops the adapter from the shared
 * state. With the flag false it reports only if some image has a changed override. With the flag
 * true it always reports.
 */
package app.editor.background;

import android.view.View;

import common.ValueHolder;

import com.velvavo.project.MediaData;

import app.editor.IndexedValueListener;

import java.util.List;

public class DetachListener implements View.OnAttachStateChangeListener {

    public final MediaEditorState state;
    public final ValueHolder flags;
    public final IndexedValueListener callback;

    public DetachListener(MediaEditorState state, ValueHolder flags, IndexedValueListener callback) {
        this.state = state;
        this.flags = flags;
        this.callback = callback;
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        boolean stateChanged = false;
        //check if any of the item needs updated duration
        if (!(Boolean) flags.value) {
            List<MediaData> supplier = state.adapter.items;
            for (MediaData mediaData : supplier) {
                //compare tp actual duration- ignore if its 0/null
                Integer integer = state.durations.get(mediaData);
                // A missing or zero override counts as unchanged, and non-image items are never
                // checked. For example, override 5000 on an image of 3000 triggers a report.
                if (mediaData.isImage() && integer != null && integer > 0 && integer.intValue() != mediaData.getTotalDuration()) {
                    stateChanged = true;
                    break;
                }
            }
            //notify only if any duration changed
            if (stateChanged) {
                //update item
                callback.onValueChanged(state.adapter.items, state.adapter.getLastSelectedPosition());
            }
        } else {
            //flag set- always notify
            callback.onValueChanged(state.adapter.items, state.adapter.getLastSelectedPosition());
        }
        //reset the state
        state.durations.clear();
        // Runs last because the report above still reads the adapter. State methods that use
        // adapter need a new one set before their next use.
        state.adapter = null;
    }

}
