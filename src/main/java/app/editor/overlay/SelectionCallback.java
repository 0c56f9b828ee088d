/*
 * Callback that receives an item together with a selected flag.
 */
package app.editor.overlay;

public interface SelectionCallback<T> {
    void onSelected(T item, boolean selected);
}
