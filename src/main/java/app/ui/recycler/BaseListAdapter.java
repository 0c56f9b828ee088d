package app.ui.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a plain list of items. Subclasses create and bind the rows and report
 * taps to {@link #listener}.
 */
public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** The items in adapter order. Callers that change it directly must notify the adapter. */
    public final List<T> items = new ArrayList<>();

    /** Told of row actions; may be null. */
    public ItemListener listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The item at the given index, or null when the index is outside the list.
     */
    public T getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * The index of the item (by equals), or -1 when it is not listed.
     */
    public int indexOf(T item) {
        return items.indexOf(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** Appends one item. */
    public void addItem(T item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /** Inserts one item at the given index. */
    public void addItem(T item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /** Replaces all items with the given ones. */
    public void setItems(Collection<? extends T> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /** Removes the item at the given index. */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /** Appends all the given items. */
    public void addAll(Collection<? extends T> newItems) {
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }
}
