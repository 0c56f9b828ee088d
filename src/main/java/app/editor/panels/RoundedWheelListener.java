package app.editor.panels;

import android.widget.TextView;

import com.solsavex.addtext.wheel.WheelView;

import app.editor.ProjectEditor;
import app.overlay.text.TextOverlay;

/**
 * Listener for the rounding wheel.
 * Updates the selected text overlay immediately during wheel interaction.
 */
public class RoundedWheelListener extends WheelView.OnWheelChangeAdapter {
    public final TextView label;
    public final TextToolsPanel host;

    public RoundedWheelListener(TextToolsPanel panel, TextView label) {
        this.host = panel;
        this.label = label;
    }

    /**
     * Wheel progress is doubled and rounded, e.g. 3.3 becomes 6.6 and then 7.
     */
    @Override
    public void onValueChanged(float progress) {
        // Apply the rounding to the selected overlay immediately.
        int rounding = Math.round(progress * 2.0F);
        TextOverlay overlay = ((ProjectEditor) this.host.host).editorModel.getActiveTextOverlay();
        if (overlay != null) {

            // Refresh the label while the user changes the wheel value.
            if (overlay.state.letterSpace != rounding) {
                this.label.setText(String.valueOf(rounding));
                overlay.setLetterSpacing(rounding, true);
            }
        }
    }
}
