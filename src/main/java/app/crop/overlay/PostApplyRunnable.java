package app.crop.overlay;

import app.brush.MaskUpdater;

/**
 * Runnable that updates or clears the preview and invalidates the drawing layer,
 * then delegates to the provided completion callback.
 */
public class PostApplyRunnable implements Runnable {
    public final MaskEditorState editor;
    public final Runnable callback;

    public PostApplyRunnable(MaskEditorState state, Runnable callback) {
        this.editor = state;
        this.callback = callback;
    }

    /**
     * onMaskChanged(null) clears the preview. callback must be non-null; it runs last, after the
     * view is invalidated.
     */
    @Override
    public void run() {
        // Send the current bitmap to the preview if applyImmediately is set, otherwise clear it
        if (this.editor.applyImmediately) {
            this.editor.updatePreview();
        } else if (this.editor.previewHost != null) {
            ((MaskUpdater) this.editor.previewHost).onMaskChanged(null);
        }
        // Invalidate the drawing layer so that it will be redrawn
        this.editor.invalidateView();
        // Delegate to the caller's completion callback
        this.callback.run();
    }
}
