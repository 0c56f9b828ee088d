/*
 * Keeps its own copy of a media list and, when applied, installs it in the editor and reports a
 * DURATION change that is not tied to one media item.
 */
package app.edit;

import com.velvavo.project.MediaData;

import app.editor.EditorTool;

import java.util.ArrayList;
import java.util.List;

public class MediaListAction extends EditAction {
    public List<MediaData> medias;

    public MediaListAction(List<MediaData> m) {
        this.medias = new ArrayList<>();
        this.medias.addAll(m);
    }

    @Override
    public void apply(ProjectEditor projectEditor) {
        projectEditor.setMedias(medias);
        projectEditor.notifyChange(null, EditorTool.DURATION);
    }
}
