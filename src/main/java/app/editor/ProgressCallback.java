/*
 * Callback pair that reports integer progress and receives a cancel request.
 */
package app.editor;

public interface ProgressCallback {
    void onProgress(int progress);

    void cancel();
}
