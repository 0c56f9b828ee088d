/*
 * Writes the wheel value as rotation into the active overlay's resolved shape style, then applies
 * the style.
 */
package app.editor.panels;

import com.solsavex.addtext.wheel.WheelView;

import app.editor.ProjectEditor;
import app.overlay.text.ShapeStyle;
import app.overlay.text.Sticker;

public class FrameWheelListener extends WheelView.OnWheelChangeAdapter {
    public final WheelPanel host;

    public FrameWheelListener(WheelPanel panel) {
        this.host = panel;
    }

    @Override
    public void onValueChanged(float progress) {

        Sticker overlay = ((ProjectEditor) this.host.host).editorModel.activeOverlay;
        if (overlay != null) {
            ShapeStyle style = WheelPanel.resolveState(this.host, overlay);
            // Truncates toward zero, so 45.9 becomes 45 and -3.7 becomes -3.
            style.rotation = (int) progress;
            overlay.setFilter(style);
        }
    }
}
