/*
 * Turns seek bar progress into a zoom factor on the preview, but only while the preview already
 * shows the project's current media. If it does not, the media is applied to the view first and
 * that event changes no zoom. An undo snapshot is pushed when a drag starts.
 */
package app.editor.background;

import android.widget.SeekBar;

import com.velvavo.project.MediaData;

import app.editor.color.EmptySeekBarListener;
import app.edit.MediaUtils;

/**Listens to seek bar changed events and applies the progress as a scale to the preview view*/
public class BlurSeekBarListener extends EmptySeekBarListener {
    public final BackgroundTool editor;

    public BlurSeekBarListener(BackgroundTool editor) {
        this.editor = editor;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        boolean viewMatches = false;
        MediaData data = editor.projectData.getCurrentMedia();

        if (data != null) {
            // With no current media viewMatches stays false, so the bar changes nothing.
            viewMatches = editor.viewMatchesData(data);
            if (!viewMatches) {
                // index is the media's position in the project list; indexOf gives -1 if it is
                // absent.
                int index = editor.mediaState.project.medias().indexOf(data);
                MediaUtils.applyMediaToView(data, index, editor.glView, true, true);
            }
        }
        // Mapping example: progress 0 gives 0.5, 25 gives 0.75, 50 gives 1.0 and 100 gives 50 * 2
        // / 50 + 1 = 3.0.
        if (viewMatches) {
            // 0..50 maps to 0.5..1.0, 50..100 maps to 1.0..3.0
            editor.glView.setZoom((progress - 50) * (progress <= 50 ? 0.5F : 2.0F) / 50.0F + 1.0F);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The snapshot is taken once per drag, before any progress change, so one undo step covers
        // the whole gesture.
        editor.pushUndoSnapshot();
    }
}
