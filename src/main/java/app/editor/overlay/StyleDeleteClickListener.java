/*
 * Handles a style row's delete button: it looks up the row's entry through the adapter and reports
 * a DELETE action to the adapter's listener, doing nothing when the listener or the entry is null.
 */
package app.editor.overlay;

import android.view.View;

import app.ui.recycler.ItemAction;
import app.ui.recycler.ItemListener;

public class StyleDeleteClickListener implements View.OnClickListener {
    public final TextStyleAdapter adapter;
    public final TextStyleAdapter.StyleViewHolder holder;

    public StyleDeleteClickListener(TextStyleAdapter adapter, TextStyleAdapter.StyleViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view){
        ItemListener listener = adapter.listener;
        if(listener == null){
            return;
        }
        TextStyleAdapter.StyleViewHolder viewHolder = holder;
        EditorUtils.FileEntry entry = this.adapter.getStyleItem(viewHolder.getAdapterPosition());
        if(entry == null) return;
        // Position minus one is the entry's index in the item list, because position 0 is the add
        // row; adapter position 3 reports index 2.
        adapter.listener.onItemAction(holder.getAdapterPosition() - 1, ItemAction.DELETE, entry);
    }
}
