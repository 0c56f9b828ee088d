/*
 * Receives progress updates and the confirm or cancel outcome of an edit.
 */
package app.editor;

public interface EditorCallback {

    void onProgressChanged(int progress);

    void onConfirm();

    void onCancel();
}
