/*
 * Connects picker callbacks to the listener of a ColorPickerAdapter. Selection and adjustment both
 * report the same ITEM action at index 0, passing the picker's position as the last argument, so
 * the listener cannot tell the two apart.
 */
package app.editor.color;

import app.ui.colorpicker.ExtendedSelectionListener;
import app.ui.recycler.ItemAction;

/**
 * Forwards color picker changes to the listener of a {@link ColorPickerAdapter}.
 */
public class ColorSelectionCallback implements ExtendedSelectionListener {
    public final ColorPickerAdapter adapter;

    public ColorSelectionCallback(ColorPickerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemSelected(int position) {
        adapter.listener.onItemAction(0, ItemAction.ITEM, position);
    }

    @Override
    public void onItemAdjusted(int position) {
        adapter.listener.onItemAction(0, ItemAction.ITEM, position);
    }
}
