/*
 * Records editor actions on an undo stack, newest first, and after each push tells a listener
 * whether undo and redo are available. Pushing a new action discards any redo history. Pushing an
 * overlay move also triggers an asynchronous project save.
 */
package app.history;

import android.os.Bundle;
import android.os.Handler;

import app.editor.ProjectEditor;
import app.editor.overlay.EditorHost;
import app.overlay.text.Sticker;

import java.util.ArrayDeque;
import java.util.Deque;

public class HistoryManager {
    public EditorHost editor;
    public ArrayDeque<HistoryAction> undoStack = new ArrayDeque<>();
    public Deque<HistoryAction> redoStack = new ArrayDeque<>();
    public Listener listener;

    public HistoryManager(EditorHost editorHost, Bundle bundle) {
        new Handler();
        this.editor = editorHost;

    }

    public OverlayMoveAction recordMove(Sticker sticker, int originalIndex) {
        OverlayMoveAction action = new OverlayMoveAction(sticker, originalIndex);
        action.editor = this.editor;
        push(action);
        return action;
    }

    /**
     * A null overlay yields the shared EMPTY action, which is not pushed.
     */
    public OverlayChangeAction recordChange(Sticker overlay) {
        if (overlay == null) {
            return OverlayChangeAction.EMPTY;
        }
        OverlayChangeAction action = new OverlayChangeAction(overlay);
        action.editor = this.editor;
        push(action);
        return action;
    }

    public void push(HistoryAction action) {
        action.editor = this.editor;
        // addFirst keeps the most recent action at the head of the stack.
        this.undoStack.addFirst(action);
        // A new action invalidates the redo branch, so canRedo stays false until an action is
        // moved onto the redo stack again.
        this.redoStack.clear();
        this.notifyListener();
        this.updateEditorState(action);
    }

    public boolean canRedo() {
        return !this.redoStack.isEmpty();
    }

    /**
     * Works like recordChange but does not push, so the caller can push the action later, for
     * example after calling setNewOverlay.
     */
    public OverlayChangeAction wrapOverlay(Sticker sticker) {
        OverlayChangeAction action = new OverlayChangeAction(sticker);
        action.editor = this.editor;
        return action;
    }

    /**
     * Only OverlayMoveAction triggers a save here, and the editor must be a ProjectEditor for the
     * cast.
     */
    public final void updateEditorState(HistoryAction action) {
        if (action instanceof OverlayMoveAction) {
            ((ProjectEditor) this.editor).saveAsync(false);
        }
    }

    public boolean canUndo() {
        return undoStack.size() > 0;
    }


    public final void notifyListener() {
        if (listener == null) return;
        listener.onStateChanged(canUndo(), canRedo());
    }

    public interface Listener {
        void onStateChanged(boolean canUndo, boolean canRedo);
    }
}
