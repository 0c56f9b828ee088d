/*
 * Lets undo and redo move between two overlays by passing one or the other to the editor model's
 * appendOverlay. The pair is kept in a fixed order, and it is written to the parcel and read back
 * in that same order, first and then second.
 */
package app.history;

import android.os.Parcel;

import app.editor.ProjectEditor;
import app.overlay.text.Sticker;

/**
 * Holds two overlays. Undo appends the first one to the editor model, and redo appends the second.
 */
public class OverlaySwapAction extends HistoryAction {
    public Sticker firstOverlay;
    public Sticker secondOverlay;
    public static boolean enabled = true;

    public OverlaySwapAction(Sticker sticker, Sticker sticker2) {
        this.firstOverlay = sticker;
        this.secondOverlay = sticker2;
    }

    public static final Creator<OverlaySwapAction> CREATOR = new Creator<>() {
        @Override
        public OverlaySwapAction createFromParcel(Parcel parcel) {
            return new OverlaySwapAction(parcel);
        }

        @Override
        public OverlaySwapAction[] newArray(int i) {
            return new OverlaySwapAction[i];
        }
    };


    public OverlaySwapAction(Parcel parcel) {
        this.firstOverlay = parcel.readParcelable(Sticker.class.getClassLoader());
        this.secondOverlay = parcel.readParcelable(Sticker.class.getClassLoader());
    }

    /**
     * Redo and undo cast editor to ProjectEditor, so editor must be set before either runs;
     * HistoryManager.push sets it when the action is pushed.
     */
    @Override
    public void redo() {
        ((ProjectEditor) editor).editorModel.appendOverlay(this.secondOverlay);
    }

    @Override
    public void undo() {
        ((ProjectEditor) editor).editorModel.appendOverlay(this.firstOverlay);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.firstOverlay, i);
        parcel.writeParcelable(this.secondOverlay, i);
    }
}
