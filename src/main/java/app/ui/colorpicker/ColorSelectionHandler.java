/*
 * Turns color picks into edits. A full selection records a history entry, applies the color and
 * syncs the swatch list. An adjustment only forwards the color. The history action, overlay,
 * editor host, list and callback are fixed at construction and reused on every call.
 */
package app.ui.colorpicker;

import androidx.recyclerview.widget.RecyclerView;

import app.overlay.text.TextOverlay;
import app.editor.overlay.EditorHost;
import app.history.OverlayChangeAction;
import app.ui.recycler.SelectableListAdapter;
import app.editor.ProjectEditor;

public class ColorSelectionHandler implements ExtendedSelectionListener {
    public final EditorHost settings;
    public final SelectableListAdapter adapter;
    public final RecyclerView recyclerView;
    public final ColorCallback callback;
    public final TextOverlay preferences;
    public final OverlayChangeAction pickerModel;

    public ColorSelectionHandler(ColorCallback callback,
                                 OverlayChangeAction pickerModel,
                                 TextOverlay preferences,
                                 EditorHost settings,
                                 SelectableListAdapter adapter,
                                 RecyclerView recyclerView) {
        this.callback = callback;
        this.pickerModel = pickerModel;
        this.preferences = preferences;
        this.settings = settings;
        this.adapter = adapter;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onItemSelected(int color) {
        // The overlay is attached to the action and pushed onto the editor's session history
        // before the color is applied. settings must be a ProjectEditor, or the cast throws
        // ClassCastException.
        pickerModel.setNewOverlay(preferences);
        ((ProjectEditor) settings).sessionManager.push(pickerModel);
        callback.setColor(color, false);

        // The int is boxed to an Integer for the lookup. A color not yet listed is inserted at
        // position 0, selected alone and scrolled into view. A listed color just becomes selected.
        final int index = adapter.items.indexOf(color);
        if (index < 0) {
            adapter.clearSelection();
            adapter.addItem(color, 0);
            adapter.selectItem(color, false);
            recyclerView.scrollToPosition(0);
        } else
            adapter.select(index, false);
    }

    @Override
    public void onItemAdjusted(int color) {
        callback.setColor(color, true);
    }
}
