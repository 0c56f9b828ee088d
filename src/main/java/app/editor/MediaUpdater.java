/*
 * Applies an edited media list to the project when the media panel reports a change. It captures
 * the current list for undo, copies panel-set durations onto images, swaps the list in and reloads
 * playback. When the frame adapter exists, it also sets a missing aspect ratio, ensures
 * backgrounds and refreshes the timeline frames, then pushes the undo entry.
 */
package app.editor;

import com.velvavo.project.MediaData;
import com.velvavo.videoeditor.EditorActivity;

import app.edit.MediaListAction;
import app.edit.MediaUtils;
import app.edit.ProjectEditor;
import app.editor.background.MediaEditorState;

import java.util.List;

public class MediaUpdater implements IndexedValueListener {

    public final EditorActivity activity;

    public MediaUpdater(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValueChanged(Object value, int index) {
        List<MediaData> medias = (List<MediaData>) value;
        ProjectEditor editor = activity.project;
        // Built from the project's list before setMedias replaces it, so the undo entry refers to
        // the state before this change.
        MediaListAction undoItem = new MediaListAction(editor.getMedias());
        // Compared after the update: a changed total duration forces a full frame rebuild, while
        // an equal one only resets spacing and refreshes the adapter.
        long oldDur = activity.timelineController.getTotalDuration();

        MediaEditorState adapter = activity.mediaEditAdapterHolder;

        // apply the durations stored in the panel to images
        for (MediaData data : medias) {
            if (data.isImage()) {
                Integer val = adapter.durations.get(data);
                // A missing, zero or negative panel duration leaves the image's own duration as it
                // was.
                if (val != null && val > 0) {
                    data.setTotalDuration(val);
                }
            }
        }

        editor.setMedias(medias);
        activity.reloadPlayback();

        if (activity.frameAdapter != null) {
            // A ratio of 0 is replaced by the first media's ratio, so the project always ends with
            // a nonzero ratio once frames exist.
            if (activity.project.getRatio() == 0) {
                ProjectEditor project = activity.project;
                project.project.setRatio(project.getFirstMedia().mediaRatio());
            }

            MediaUtils.ensureBackgrounds(activity.project.getMedias());

            if (oldDur != activity.timelineController.getTotalDuration()) {
                activity.rebuildFrames();
            } else {
                activity.timelineController.setFrameSpacing(activity.frameSpacing);
                activity.frameAdapter.notifyDataSetChanged();
            }
            // A negative index skips the transition update.
            if (index >= 0) {
                activity.timelineController.setTransitionDuration(index, activity.getTransitionDuration(index));
            }

            // Undo is recorded only inside this branch, so a change made while frameAdapter is
            // null pushes no history entry.
            activity.project.history.push(undoItem);
            activity.updateUndoState();
        }
    }
}
