/*
 * Applies seek bar progress to the active text overlay through setOpacity and shows the opacity
 * the overlay keeps, as a percent of 255; it does nothing while no text overlay is active.
 */
package app.editor.panels;

import android.widget.TextView;

import app.editor.ProjectEditor;
import app.overlay.EditorSeekBarAdapter;
import app.overlay.text.TextOverlay;

public class SpacingSeekListener extends EditorSeekBarAdapter {

    public final TextToolsPanel owner;
    public final TextView label;

    public SpacingSeekListener(TextToolsPanel textToolsPanel, TextView txtSpacing) {
        owner = textToolsPanel;
        label = txtSpacing;
    }
    @Override
    public void onProgressChanged(int id, int progress) {
        TextOverlay textOverlay = ((ProjectEditor) owner.host).editorModel.getActiveTextOverlay();
        if (textOverlay != null) {
            // Runs before the label is built, so the label shows the value the overlay actually
            // stored.
            textOverlay.setOpacity(progress);
            // Reads the stored opacity, not progress, as a percent of 255: 51 gives 20 %.
            label.setText((textOverlay.state.opacity * 100 / 255) + " %");
        }
    }
}
