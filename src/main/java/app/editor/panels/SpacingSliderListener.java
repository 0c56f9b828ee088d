package app.editor.panels;

import app.editor.ProjectEditor;
import app.overlay.EditorSeekBarAdapter;
import app.overlay.text.TextOverlay;

public class SpacingSliderListener extends EditorSeekBarAdapter {
    public final TextToolsPanel holder;

    public SpacingSliderListener(TextToolsPanel holder) {
        this.holder = holder;
    }


    /**
     * Does nothing without an active text overlay; the overlay limits progress to its allowed 3D Y
     * rotation.
     */
    @Override
    public void onProgressChanged(int seek, int progress) {
        TextOverlay activeTextOverlay = ((ProjectEditor) holder.host).editorModel.getActiveTextOverlay();
        if (activeTextOverlay != null) {
            activeTextOverlay.setRotationY(activeTextOverlay.clampRotation(progress));
        }
    }
}
