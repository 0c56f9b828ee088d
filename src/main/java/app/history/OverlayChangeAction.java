/*
 * Undoes and redoes an edit to one overlay by copying snapshot state back into the live overlay
 * object. The constructor stores the starting state, and setNewOverlay must be called with the
 * finished overlay to store the end state. Undo and redo copy the matching snapshot into overlay
 * and refresh the editor according to the overlay's type.
 */
package app.history;

import android.os.Parcel;

import app.editor.ProjectEditor;
import app.overlay.text.BitmapLayer;
import app.overlay.text.Sticker;
import app.overlay.text.TextOverlay;
import app.overlay.text.VectorSticker;
import app.util.ErrorLog;

public class OverlayChangeAction extends HistoryAction {
    /**
     * Shared action with no overlay, which HistoryManager.recordChange returns for a null overlay.
     */
    public static OverlayChangeAction EMPTY = new OverlayChangeAction();
    public Sticker oldOverlay;
    public Sticker newOverlay;
    public Sticker overlay;

    public OverlayChangeAction() {

    }

    public OverlayChangeAction(Sticker sticker) {
        // oldOverlay holds what copy() returns, while overlay keeps the live object that undo and
        // redo update through copyFrom, so other holders of that object see the change.
        oldOverlay = sticker.copy();
        this.overlay = sticker;
    }

    public static final Creator<OverlayChangeAction> CREATOR = new Creator<>() {
        @Override
        public OverlayChangeAction createFromParcel(Parcel parcel) {
            return new OverlayChangeAction(parcel);
        }

        @Override
        public OverlayChangeAction[] newArray(int i) {
            return new OverlayChangeAction[i];
        }
    };


    public OverlayChangeAction(Parcel parcel) {
        // Read order is overlay, old state, new state, matching writeToParcel.
        this.overlay = parcel.readParcelable(Sticker.class.getClassLoader());
        this.oldOverlay = parcel.readParcelable(Sticker.class.getClassLoader());
        this.newOverlay = parcel.readParcelable(Sticker.class.getClassLoader());
    }

    public void setNewOverlay(Sticker sticker) {
        if (sticker == null) {
            ErrorLog.logError("setNewOverlay overlay is null", new Exception("setNewOverlay overlay is null"));
            return;
        }
        this.newOverlay = sticker.copy();
    }

    @Override
    public void redo() {
        // Until setNewOverlay has stored an end state, redo leaves the overlay unchanged.
        if (newOverlay == null) return;
        this.overlay.copyFrom(newOverlay);
        applyOverlay();
    }

    @Override
    public void undo() {
        this.overlay.copyFrom(oldOverlay);
        applyOverlay();
    }

    /**
     * A TextOverlay re-lays out its text before the refresh, a BitmapLayer also invalidates the
     * editor view, and other overlay types are not refreshed.
     */
    public final void applyOverlay() {
        if (this.overlay instanceof BitmapLayer) {
            ((ProjectEditor) editor).stateHolder.refreshOverlay(this.overlay);
            ((ProjectEditor) editor).editorView.invalidate();
        } else if (this.overlay instanceof TextOverlay) {
            ((TextOverlay) this.overlay).refreshLayout();
            ((ProjectEditor) editor).stateHolder.refreshOverlay(this.overlay);
        } else if (this.overlay instanceof VectorSticker) {
            ((ProjectEditor) editor).stateHolder.refreshOverlay(this.overlay);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.overlay, i);
        parcel.writeParcelable(this.oldOverlay, i);
        parcel.writeParcelable(this.newOverlay, i);
    }
}
