/*
 * Sets a media item's silent flag to the value fixed at construction and notifies the editor with
 * the MUTE tool, so applying twice gives the same state.
 */
package app.edit;

import com.velvavo.project.MediaData;

import app.editor.EditorTool;

public class MuteAction extends EditAction {

    public final MediaData md;
    public final boolean isChecked;

    public MuteAction(MediaData media, boolean checked) {
        this.md = media;
        this.isChecked = checked;
    }

    @Override
    public void apply(ProjectEditor editor) {
        md.setSilent(isChecked);
        editor.notifyChange(md, EditorTool.MUTE);
    }
}
