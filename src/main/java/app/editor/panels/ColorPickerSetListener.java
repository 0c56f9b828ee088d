/*
 * Applies a picked solid color to a sticker: it writes the color into the shape style from
 * WheelPanel.resolveState and passes that style back through setFilter. Gradient picks fall
 * through to the base adapter's empty handler.
 */
package app.editor.panels;

import app.overlay.text.ShapeStyle;
import app.overlay.text.Sticker;

public class ColorPickerSetListener extends ColorPickerController.ColorSelectionAdapter<Sticker> {

    public final WheelPanel owner;

    public ColorPickerSetListener(WheelPanel wheelPanel) {
        this.owner = wheelPanel;
    }
    @Override
    public void onColorSelected(Sticker host, int selectedColor) {
        ShapeStyle state = WheelPanel.resolveState(owner, host);
        state.color = selectedColor;
        host.setFilter(state);
    }
}
