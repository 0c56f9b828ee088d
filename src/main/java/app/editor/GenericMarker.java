package app.editor;

/**
 * Listener for a list of items: a tap on an item selects it, and menu entries report an action
 * name ("delete", "copy", "rename") with the item.
 */
public interface GenericMarker<T> {
    void onSelected(T item);

    void onAction(String action, T item);
}
