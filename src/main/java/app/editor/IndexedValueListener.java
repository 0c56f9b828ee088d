package app.editor;

/**
 * Receives a changed value (for example the reordered media list) together with the index that
 * is selected afterwards, or -1 for none.
 */
public interface IndexedValueListener {
    void onValueChanged(Object value, int index);
}
