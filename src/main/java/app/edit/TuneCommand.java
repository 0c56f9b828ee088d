/*
 * Restores the tune values captured at construction. apply always notifies tune listeners, while
 * applyChecked notifies only when flag is true and otherwise just sets the values. The stored
 * values are never replaced, so repeated applies set the same values.
 */
package app.edit;

import com.velvavo.project.MediaData;
import com.velvavo.project.TuneValues;

import app.editor.EditorTool;

public class TuneCommand extends EditAction {

    public MediaData media;
    public TuneValues previousTune;

    public TuneCommand(MediaData media) {
        this.previousTune=media.getTuneValues();
        this.media = media;
    }

    @Override
    public void apply(ProjectEditor editor) {
        media.setTuneValues(previousTune);
        editor.notifyChange(media, EditorTool.TUNE);
    }

    @Override
    public void applyChecked(ProjectEditor editor, boolean flag) {
        if (flag) apply(editor);
        else {
            media.setTuneValues(previousTune);
        }
    }
}
