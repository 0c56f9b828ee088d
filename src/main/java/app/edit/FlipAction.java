/*
 * Holds a media item's captured horizontal flip flag; apply swaps it with the current flag, so
 * consecutive applies alternate between the two values.
 */
package app.edit;

import com.velvavo.project.MediaData;
import com.velvavo.transcoder.CropParams;

import app.editor.EditorTool;

public class FlipAction extends EditAction {
    public MediaData media;
    public boolean previousFlip;

    public FlipAction(MediaData m) {
        this.media = m;
        // Adds default crop params when they are missing, so apply can always read flipH.
        if (media.getCrop() == null) media.addCrop(new CropParams());
        previousFlip = media.getCrop().flipH;
    }

    @Override
    public void apply(ProjectEditor projectEditor) {
        boolean flip = previousFlip;
        previousFlip = media.getCrop().flipH;
        media.getCrop().flipH = flip;
        projectEditor.notifyChange(media, EditorTool.FLIP);
    }
}
