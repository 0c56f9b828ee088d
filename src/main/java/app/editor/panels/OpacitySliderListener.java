package app.editor.panels;

import app.editor.ProjectEditor;
import app.overlay.EditorSeekBarAdapter;
import app.overlay.text.TextOverlay;

public class OpacitySliderListener extends EditorSeekBarAdapter {
    public final TextToolsPanel holder;

    public OpacitySliderListener(TextToolsPanel holder) {
        this.holder = holder;
    }

    /**
     * Does nothing without an active text overlay; the overlay limits progress to its allowed 3D X
     * rotation.
     */
    @Override
    public void onProgressChanged(int seek, int progress) {
        TextOverlay activeTextOverlay = ((ProjectEditor) holder.host).editorModel.getActiveTextOverlay();
        if (activeTextOverlay != null) {
            activeTextOverlay.setRotationX(activeTextOverlay.clampRotation(progress));
        }
    }
}
