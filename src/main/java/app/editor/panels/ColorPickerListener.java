/*
 * Sends picker colors to the range editor: adjustments use setValueSafe, and a final pick is
 * applied to the selection or, when ensureSelection fails, kept as pendingValue.
 */
package app.editor.panels;

import app.ui.colorpicker.ExtendedSelectionListener;

public class ColorPickerListener implements ExtendedSelectionListener {
    public final ColorPanelController panel;

    public ColorPickerListener(ColorPanelController panel) {
        this.panel = panel;
    }

    @Override
    public void onItemSelected(int color) {
        RangeEditor editor = (RangeEditor) panel.callback;

        if (!editor.ensureSelection()) {
            editor.pendingValue = color;
            return;
        }

        editor.applyValue(color);
    }

    @Override
    public void onItemAdjusted(int color) {
        ((RangeEditor) panel.callback).setValueSafe(color);
    }
}
