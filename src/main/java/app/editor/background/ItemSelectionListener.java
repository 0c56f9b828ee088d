/*
 * Adapts a transition shader program so that the uniform bound at each index is uploaded from the
 * parameter at the same index in the given TransitionSpec.
 */
package app.editor.background;

import render.player.TransitionProgram;
import render.player.TransitionSpec;

public class ItemSelectionListener extends TransitionProgram {

    public final TransitionSpec listeners;

    public ItemSelectionListener(String name, String[] uniforms, String fragment, TransitionSpec listeners) {
        super(name, uniforms, fragment);
        this.listeners = listeners;
    }

    @Override
    public void bindParam(int loc, int index) {
        listeners.params[index].upload(loc);
    }

}
