/*
 * Shifts the active overlay's shape style vertically as the wheel turns, scaling the wheel value
 * by the overlay height over 100 and passing the style back through setFilter; nothing happens
 * while no overlay is active.
 */
package app.editor.panels;

import com.solsavex.addtext.wheel.WheelView;

import app.editor.ProjectEditor;
import app.overlay.text.ShapeStyle;
import app.overlay.text.Sticker;

public class LineSpacingWheelListener extends WheelView.OnWheelChangeAdapter {

    public final WheelPanel owner;

    public LineSpacingWheelListener(WheelPanel wheelPanel) {
        owner = wheelPanel;
    }
    @Override
    public void onValueChanged(float value) {
        Sticker overlay = ((ProjectEditor) owner.host).editorModel.activeOverlay;
        if (overlay != null) {
            ShapeStyle stickerState = WheelPanel.resolveState(owner, overlay);
            // A value of 25 on an overlay 400 pixels tall gives translateY 100.
            stickerState.translateY = overlay.getHeight() / 100f * value;
            overlay.setFilter(stickerState);
        }
    }
}
