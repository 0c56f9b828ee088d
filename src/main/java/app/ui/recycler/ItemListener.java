package app.ui.recycler;

/**
 * Receives the row actions of a {@link BaseListAdapter}: the adapter position, what was asked for
 * and any extra values (often the item itself).
 */
public interface ItemListener {
    void onItemAction(int position, ItemAction action, Object... args);
}
