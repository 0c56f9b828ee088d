/*
 * Adds a second color event, onItemAdjusted, beside plain selection.
 */
package app.ui.colorpicker;

public interface ExtendedSelectionListener extends SelectionListener {
    void onItemAdjusted(int color);
}
