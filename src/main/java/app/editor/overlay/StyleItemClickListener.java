/*
 * Handles a click on a style row: it reports an ITEM action with the row's entry to the adapter's
 * listener, but only when a listener is set and the entry's project is loaded.
 */
package app.editor.overlay;

import android.view.View;

import app.ui.recycler.ItemAction;
import app.ui.recycler.ItemListener;

public class StyleItemClickListener implements View.OnClickListener {
    public final TextStyleAdapter adapter;
    public final TextStyleAdapter.StyleViewHolder holder;

    public StyleItemClickListener(TextStyleAdapter adapter, TextStyleAdapter.StyleViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        ItemListener listener = this.adapter.listener;
        if (listener == null) {
            return;
        }
        TextStyleAdapter.StyleViewHolder viewHolder = holder;
        EditorUtils.FileEntry entry = this.adapter.getStyleItem(viewHolder.getAdapterPosition());
        // The project stays null until the background load in onBindViewHolder succeeds, so clicks
        // before that are dropped.
        if (entry == null || entry.project == null) {
            return;
        }
        // Subtracting one turns the adapter position into the item index past the add row.
        this.adapter.listener.onItemAction(holder.getAdapterPosition() - 1, ItemAction.ITEM, entry);
    }
}
