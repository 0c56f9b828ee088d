/*
 * Reversible edit of one media's backgrounds, position transform and rotation. The constructor
 * snapshots the current state and copies each background. apply installs the snapshot while
 * capturing the state it replaces, so successive applies alternate between two states.
 * applyChecked installs the snapshot without recapturing; when flag is false it sets the
 * backgrounds on the media directly and sends no notification.
 */
package app.edit;

import com.velvavo.project.MediaData;
import com.velvavo.project.VideoBackground;

import app.editor.EditorTool;

import java.util.ArrayList;

public class BackgroundCommand extends EditAction {

    public MediaData media;
    public ArrayList<VideoBackground> backgrounds;
    public float[] positionTransform;
    public int rotation;

    public BackgroundCommand(MediaData mediaData) {
        this.media = mediaData;
        captureState();
    }

    public final void captureState() {
        // A null background list is snapshotted as empty. Backgrounds are copied one by one, but
        // the transform is kept exactly as getPositionTransform returns it.
        final ArrayList<VideoBackground> originalBackgrounds = media.getBackgrounds() == null ? new ArrayList<>() : media.getBackgrounds();
        backgrounds = new ArrayList<>();
        for (VideoBackground r : originalBackgrounds) {
            backgrounds.add(new VideoBackground(r));
        }

        positionTransform = media.getPositionTransform();
        rotation = media.getRotation();
    }

    @Override
    public void apply(ProjectEditor editor) {
        // Does nothing if the media has since been removed from the project.
        if (!editor.project.medias().contains(media)) {
            return;
        }

        final float[] targetTransform = positionTransform;
        final int targetRotation = rotation;
        final ArrayList<VideoBackground> targetBackgrounds = backgrounds;
        // Captures the state being replaced, so a repeated apply restores the previous state.
        captureState();
        media.setPositionTransform(targetTransform);
        media.setRotation(targetRotation);
        editor.project.setBackgrounds(media, targetBackgrounds);
        editor.notifyChange(media, EditorTool.BACKGROUND);
    }

    @Override
    public void applyChecked(ProjectEditor editor, boolean flag) {

        if (!editor.project.medias().contains(media)) {

            return;
        }
        media.setPositionTransform(positionTransform);
        media.setRotation(rotation);
        if (flag) {
            editor.project.setBackgrounds(media, backgrounds);
            editor.notifyChange(media, EditorTool.BACKGROUND);
        } else {
            media.setBackgrounds(backgrounds);
        }
    }
}
