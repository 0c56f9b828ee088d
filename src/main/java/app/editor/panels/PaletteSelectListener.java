package app.editor.panels;

import app.overlay.text.Sticker;
import app.ui.colorpicker.ColorCallback;

/**
 * Forwards a picked color to the target listener together with its sticker.
 */
public final class PaletteSelectListener implements ColorCallback {
    private final ColorPickerController.ColorSelectionListener target;
    private final Sticker item;

    public PaletteSelectListener(ColorPickerController.ColorSelectionListener target, Sticker item) {
        this.target = target;
        this.item = item;
    }

    /**
     * The applyValue flag is ignored; every call applies the color to the held sticker.
     */
    @Override
    public final void setColor(int color, boolean applyValue) {
        this.target.onColorSelected(item, color);
    }
}
