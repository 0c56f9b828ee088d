package app.editor.panels;

import android.widget.TextView;

import com.solsavex.addtext.wheel.WheelView;

import app.editor.ProjectEditor;
import app.overlay.text.TextOverlay;

/**
 * Listener for the zoom wheel.
 * Updates the selected text overlay immediately during wheel interaction.
 */
public class ZoomWheelListener extends WheelView.OnWheelChangeAdapter {
    public final TextView label;

    public final TextToolsPanel host;

    public ZoomWheelListener(TextToolsPanel panel, TextView label) {
        this.host = panel;
        this.label = label;
    }

    @Override
    public void onValueChanged(float progress) {
        // Apply the zoom to the selected overlay immediately.

        int zoom = Math.round(progress * 2.0F);
        TextOverlay overlay = ((ProjectEditor) this.host.host).editorModel.getActiveTextOverlay();
        if (overlay != null) {
            if (overlay.state.lineSpace != zoom) {
                this.label.setText(String.valueOf(zoom));
                overlay.state.lineSpace = zoom;
                overlay.refreshLayout();
            }
        }
    }
}
