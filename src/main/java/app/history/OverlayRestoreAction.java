/*
 * The inverse of OverlayMoveAction: it makes the same model calls with undo and redo swapped, for
 * a step that took an overlay out of the editor model.
 */
package app.history;

import android.os.Parcel;

import app.editor.ProjectEditor;
import app.overlay.text.Sticker;

/**
 * Undo reinserts the overlay at its saved index, and redo removes it.
 */
public class OverlayRestoreAction extends HistoryAction {
    public Sticker overlay;
    /**
     * Written to the parcel after the overlay and read back in that same order.
     */
    public int index;

    public OverlayRestoreAction(Sticker sticker, int i) {
        this.overlay = sticker;
        this.index = i;
    }

    public static final Creator<OverlayRestoreAction> CREATOR = new Creator<OverlayRestoreAction>() {
        @Override
        public OverlayRestoreAction createFromParcel(Parcel parcel) {
            return new OverlayRestoreAction(parcel);
        }

        @Override
        public OverlayRestoreAction[] newArray(int i) {
            return new OverlayRestoreAction[i];
        }
    };


    public OverlayRestoreAction(Parcel parcel) {
        this.overlay = parcel.readParcelable(Sticker.class.getClassLoader());
        this.index = parcel.readInt();
    }

    /**
     * Both directions cast editor to ProjectEditor, so editor must be set, as HistoryManager.push
     * does, before undo or redo runs.
     */
    @Override
    public void redo() {
        ((ProjectEditor) editor).editorModel.removeOverlay(this.overlay, true);

    }

    @Override
    public void undo() {
        ((ProjectEditor) editor).editorModel.insertOverlay(this.overlay, true, this.index, true);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.overlay, i);
        parcel.writeInt(this.index);
    }
}
