/*
 * One step that takes an overlay out of the editor model and puts it back at its recorded list
 * position. When this action is pushed, HistoryManager also starts an asynchronous project save.
 */
package app.history;

import android.os.Parcel;

import app.editor.ProjectEditor;
import app.overlay.text.Sticker;

/**
 * Records an overlay and its list position. Undo removes it, and redo reinserts it at index again.
 */
public class OverlayMoveAction extends HistoryAction {
    public Sticker overlay;
    public int index;

    public OverlayMoveAction(Sticker sticker, int i) {
        this.overlay = sticker;
        this.index = i;
    }

    public static final Creator<OverlayMoveAction> CREATOR = new Creator<>() {
        @Override
        public OverlayMoveAction createFromParcel(Parcel parcel) {
            return new OverlayMoveAction(parcel);
        }

        @Override
        public OverlayMoveAction[] newArray(int i) {
            return new OverlayMoveAction[i];
        }
    };


    /**
     * Fields are read in the order writeToParcel writes them: the overlay, then the index.
     */
    public OverlayMoveAction(Parcel parcel) {
        this.overlay = parcel.readParcelable(Sticker.class.getClassLoader());
        this.index = parcel.readInt();
    }

    /**
     * Both directions cast editor to ProjectEditor, so editor must be set, as HistoryManager.push
     * does, before undo or redo runs.
     */
    @Override
    public void redo() {
        ((ProjectEditor) editor).editorModel.insertOverlay(this.overlay, true, this.index, true);
    }

    @Override
    public void undo() {
        ((ProjectEditor) editor).editorModel.removeOverlay(this.overlay, true);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.overlay, i);
        parcel.writeInt(this.index);
    }
}
