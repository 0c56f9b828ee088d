/*
 * Base for undoable editor steps with paired undo and redo; HistoryManager.push sets editor on
 * each action it stores.
 */
package app.history;

import android.os.Parcelable;

import app.editor.overlay.EditorHost;

public abstract class HistoryAction implements Parcelable {

    public EditorHost editor;

    public HistoryAction() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public abstract void undo();

    public abstract void redo();
}
