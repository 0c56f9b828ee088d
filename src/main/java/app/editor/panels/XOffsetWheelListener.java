/*
 * Applies horizontal wheel movement to the active overlay's scaleX as a change relative to the
 * last position seen.
 */
package app.editor.panels;

import com.solsavex.addtext.wheel.WheelView;

import app.editor.ProjectEditor;
import app.overlay.text.ShapeStyle;
import app.overlay.text.Sticker;

public class XOffsetWheelListener extends WheelView.OnWheelChangeAdapter {
    public final WheelPanel host;

    public XOffsetWheelListener(WheelPanel panel) {
        this.host = panel;
    }

    @Override
    public void onValueChanged(float progress) {
        Sticker overlay = ((ProjectEditor) this.host.host).editorModel.activeOverlay;
        if (overlay != null) {
            ShapeStyle style = WheelPanel.resolveState(this.host, overlay);
            // Example: last position 10 and new progress 30 add 0.2 to scaleX.
            style.scaleX = style.scaleX + (progress - this.host.baseValueB) / 100.0F;
            overlay.setFilter(style);
        }

        // Stored even without an active overlay, so the next delta is measured from this position.
        this.host.baseValueB = progress;
    }
}
