/*
 * Keeps undo and redo stacks of edit actions. push places an action on top of the undo stack,
 * discards any redo history, and, once a listener is set, asks the ProjectEditor to schedule its
 * delayed save.
 */
package app.edit;

import java.util.ArrayDeque;
import java.util.Deque;

public class CommandHistory {

    public ArrayDeque<EditAction> undoStack = new ArrayDeque<>();
    public Deque<EditAction> redoStack = new ArrayDeque<>();
    public ProjectEditor editor;

    public HistoryListener listener;

    public CommandHistory(ProjectEditor editor) {
        this.editor = editor;
    }

    public void push(EditAction action) {
        undoStack.addFirst(action);
        redoStack.clear();
        if (listener != null) ((ProjectEditor) listener).scheduleSave();
    }

    public interface HistoryListener {

    }
}
