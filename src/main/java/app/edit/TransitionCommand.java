/*
 * Reversible transition edit. The constructor records the media's current transition, and each
 * apply swaps the stored transition with the current one and notifies transition listeners, so
 * repeated applies alternate between the two.
 */
package app.edit;

import com.velvavo.project.MediaData;
import com.velvavo.project.Transition;

import app.editor.EditorTool;

public class TransitionCommand extends EditAction {
    public MediaData media;
    public Transition previousTransition;

    public TransitionCommand(MediaData media) {
        this.previousTransition = media.getTransition();
        this.media = media;
    }

    @Override
    public void apply(ProjectEditor editor) {
        Transition transition=media.getTransition();
        media.setTransition(previousTransition);
        editor.notifyChange(media, EditorTool.TRANSITIONS);
        previousTransition=transition;
    }
}
