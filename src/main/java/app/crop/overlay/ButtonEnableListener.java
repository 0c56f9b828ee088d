package app.crop.overlay;

import android.view.View;

import app.brush.BrushEditorEditListener;

/**
 * Simple state listener that monitors changes in the editor's state and updates the enabled state of the undo button.
 */
public class ButtonEnableListener implements UndoHistory.StateListener {
    public final MaskEditorState editor;

    public ButtonEnableListener(MaskEditorState state) {
        this.editor = state;
    }

    /**
     * viewHost must be a BrushEditorEditListener. hasNext is ignored because only the undo button
     * is managed here.
     */
    @Override
    public void onStateChanged(boolean hasPrev, boolean hasNext) {
        // Enable the undo button if there are more history steps to undo.
        if (this.editor.viewHost != null) {
            View undoButton = ((BrushEditorEditListener) this.editor.viewHost).fragment.undoButton;
            if (undoButton != null) {
                undoButton.setEnabled(hasPrev);
            }
        }
    }
}
