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
     * Does nothing without an active text overlay; the overlay maps progress to its own opacity
     * value.
     */
    @Override
    public void onProgressChanged(int seek, int progress) {
        TextOverlay activeTextOverlay = ((ProjectEditor) holder.host).editorModel.getActiveTextOverlay();
        if (activeTextOverlay != null) {
            activeTextOverlay.setOpacity(activeTextOverlay.progressToValue(progress));
        }
    }
}
