package app.editor;

import render.player.Marker;

/**
 * Told when a transition shader can't be built; name is the transition's name.
 */
public interface ShaderErrorListener extends Marker {
    void reportError(String name, Exception e);
}
