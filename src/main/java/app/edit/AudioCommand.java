/*
 * Replaces the project's audio list with the stored one (or an empty list when it is null) while
 * holding the project lock, then notifies music-tool listeners.
 */
package app.edit;

import com.velvavo.project.AudioData;

import app.editor.EditorTool;

import java.util.ArrayList;

public class AudioCommand extends EditAction {

    public AudioCommand(ArrayList<AudioData> audios) {
        this.audios = audios;
    }

    public ArrayList<AudioData> audios;

    @Override
    public void apply(ProjectEditor editor) {
        synchronized (editor.project) {
            editor.project.setAudios(this.audios == null ? new ArrayList<>() : this.audios);
            editor.notifyChange(null, EditorTool.MUSIC);
        }
    }
}
