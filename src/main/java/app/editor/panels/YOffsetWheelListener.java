/*
 * Applies vertical wheel movement to the active overlay's scaleY as a change relative to the last
 * position seen.
 */
package app.editor.panels;

import com.solsavex.addtext.wheel.WheelView;

import app.editor.ProjectEditor;
import app.overlay.text.ShapeStyle;
import app.overlay.text.Sticker;

public class YOffsetWheelListener extends WheelView.OnWheelChangeAdapter {
    public final WheelPanel host;

    public YOffsetWheelListener(WheelPanel panel) {
        this.host = panel;
    }

    @Override
    public void onValueChanged(float progress) {
        // Apply scale on the vertical axis.
        Sticker overlay = ((ProjectEditor) this.host.host).editorModel.activeOverlay;
        if (overlay != null) {
            ShapeStyle style = WheelPanel.resolveState(this.host, overlay);
            // Only the movement since the last call is added: from 50 to 40, scaleY drops by 0.1.
            style.scaleY = style.scaleY + (progress - this.host.baseValueC) / 100.0F;
            overlay.setFilter(style);
        }

        // Updated even without an overlay, so movement made while no overlay is active is never
        // applied later.
        this.host.baseValueC = progress;
    }
}
