/*
 * A single-method callback that receives one value of type T.
 */
package app.editor.panels;

public interface ValueCallback<T> {
    void onValue(T val);
}
