package app.ui.recycler;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * List adapter that keeps a selection by adapter position. {@link #select} keeps a single
 * selection; {@link #toggleSelection} lets several rows be selected at once. Bound rows get their
 * item view's selected state, so selector drawables show the selection.
 */
public abstract class SelectableListAdapter<T, VH extends RecyclerView.ViewHolder> extends BaseListAdapter<T, VH> {

    /** Selected adapter positions (true = selected). */
    public final SparseBooleanArray selectedPositions = new SparseBooleanArray();

    /** Told of selection changes made with notify set, and of every toggle; may be null. */
    public SelectionListener selectionListener;

    public interface SelectionListener {
        void onSelectionChanged(int position);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemView.setSelected(isSelected(position));
    }

    public boolean isSelected(int position) {
        return selectedPositions.get(position, false);
    }

    /**
     * Makes the given adapter position the only selected one. Positions outside the adapter are
     * ignored. With notify set, {@link #selectionListener} is told of the position.
     */
    public void select(int position, boolean notify) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
            int key = selectedPositions.keyAt(i);
            if (key != position && selectedPositions.valueAt(i)) {
                selectedPositions.delete(key);
                notifyItemChanged(key);
            }
        }
        selectedPositions.put(position, true);
        notifyItemChanged(position);
        if (notify && selectionListener != null) {
            selectionListener.onSelectionChanged(position);
        }
    }

    /**
     * Selects the position of the given item (see {@link #indexOf}).
     */
    public void selectItem(T item, boolean notify) {
        select(indexOf(item), notify);
    }

    /**
     * Adds the position to the selection or takes it out, keeping the other selected positions,
     * and tells {@link #selectionListener}.
     */
    public void toggleSelection(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        if (isSelected(position)) {
            selectedPositions.delete(position);
        } else {
            selectedPositions.put(position, true);
        }
        notifyItemChanged(position);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(position);
        }
    }

    /** Deselects every position. */
    public void clearSelection() {
        int[] positions = getSelectedPositions();
        selectedPositions.clear();
        for (int position : positions) {
            notifyItemChanged(position);
        }
    }

    /** Replaces the items with the given ones and selects the given item without notifying. */
    public void setItemsAndSelect(List<T> newItems, T selected) {
        items.clear();
        selectedPositions.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
        selectItem(selected, false);
    }

    /** The selected positions in ascending order. */
    public int[] getSelectedPositions() {
        int[] positions = new int[getSelectedCount()];
        int n = 0;
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (selectedPositions.valueAt(i)) {
                positions[n++] = selectedPositions.keyAt(i);
            }
        }
        return positions;
    }

    public int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (selectedPositions.valueAt(i)) {
                count++;
            }
        }
        return count;
    }

    /** The lowest selected position, or -1 when nothing is selected. */
    public int getSelectedPosition() {
        int[] positions = getSelectedPositions();
        return positions.length > 0 ? positions[0] : -1;
    }

    /** The highest selected position (the only one under single selection), or -1. */
    public int getLastSelectedPosition() {
        int[] positions = getSelectedPositions();
        return positions.length > 0 ? positions[positions.length - 1] : -1;
    }

    /** The item at {@link #getLastSelectedPosition()}, or null when nothing is selected. */
    public T getSelectedItem() {
        int position = getLastSelectedPosition();
        return position < 0 ? null : getItem(position);
    }
}
