/*
 * Shifts the active overlay's shape style sideways as the wheel turns, scaling the wheel value by
 * the overlay width over 100 and passing the style back through setFilter; nothing happens while
 * no overlay is active.
 */
package app.editor.panels;

import com.solsavex.addtext.wheel.WheelView;

import app.editor.ProjectEditor;
import app.overlay.text.ShapeStyle;
import app.overlay.text.Sticker;

public class BlurWheelListener extends WheelView.OnWheelChangeAdapter {

    public final WheelPanel owner;

    public BlurWheelListener(WheelPanel wheelPanel) {
        owner = wheelPanel;
    }
    @Override
    public void onValueChanged(float value) {
        Sticker overlay = ((ProjectEditor) owner.host).editorModel.activeOverlay;
        if (overlay != null) {
            ShapeStyle stickerState = WheelPanel.resolveState(owner, overlay);
            // A value of 50 on an overlay 240 pixels wide gives translateX 120.
            stickerState.translateX = overlay.getWidth() / 100f * value;
            overlay.setFilter(stickerState);
        }
    }
}
