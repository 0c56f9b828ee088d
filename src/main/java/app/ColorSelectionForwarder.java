/*
 * Passes colors from the color picker to the ColorAdapter's listener as ITEM actions at position
 * 0. This happens both for the final choice and for each adjustment, and nothing is sent when no
 * listener is set.
 */
package app;

import app.ui.recycler.ItemAction;
import app.ui.colorpicker.ExtendedSelectionListener;

public class ColorSelectionForwarder implements ExtendedSelectionListener {
    public final ColorAdapter adapter;

    public ColorSelectionForwarder(ColorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemSelected(int color) {
        if (adapter.listener != null) {
            adapter.listener.onItemAction(0, ItemAction.ITEM, color);
        }
    }

    @Override
    public void onItemAdjusted(int color) {
        if (adapter.listener != null) {
            adapter.listener.onItemAction(0, ItemAction.ITEM, color);
        }
    }
}
