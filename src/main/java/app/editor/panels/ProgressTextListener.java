/*
 * Sets a text overlay's bend from the seek bar, offset by 50, and shows the signed value in the
 * label.
 */
package app.editor.panels;

import android.widget.TextView;

import app.editor.ProjectEditor;
import app.overlay.EditorSeekBarAdapter;
import app.overlay.text.TextOverlay;
import app.util.LogMessage;

public class ProgressTextListener extends EditorSeekBarAdapter {
    public final TextToolsPanel host;
    public final TextView label;

    public ProgressTextListener(TextToolsPanel panel, TextView label) {
        this.host = panel;
        this.label = label;
    }

    @Override
    public void onProgressChanged(int seekBar, int progress) {
        TextOverlay overlay = ((ProjectEditor) this.host.host).editorModel.getActiveTextOverlay();
        if (overlay != null) {
            // Progress -20 becomes bend 30 with label "-20", 15 becomes 65 with "+15", and 0
            // becomes 50 with "0". Without an active text overlay the label is left unchanged.
            overlay.setBendProgress(progress + 50, true);
            label.setText(progress > 0 ? "+" + progress : String.valueOf(progress));
        }
    }
}
