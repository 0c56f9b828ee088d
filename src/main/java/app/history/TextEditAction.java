/*
 * Undoes and redoes a change to the editor's active media layer by reloading its bitmap from one
 * of two stored strings and then redrawing the editor view. The strings are passed to
 * loadBitmapFromPath: undoText on undo and redoText on redo.
 */
package app.history;

import android.os.Parcel;

import app.editor.ProjectEditor;
import app.overlay.text.BitmapLayer;

public class TextEditAction extends OverlayAction {
    public String undoText, redoText;

    public TextEditAction(String undoText, String redoText) {
        this.undoText = undoText;
        this.redoText = redoText;
    }

    public static final Creator<TextEditAction> CREATOR = new Creator<TextEditAction>() {
        @Override
        public TextEditAction createFromParcel(Parcel parcel) {
            return new TextEditAction(parcel);
        }

        @Override
        public TextEditAction[] newArray(int i) {
            return new TextEditAction[i];
        }
    };

    /**
     * Strings are read in the order writeToParcel writes them, undoText first.
     */
    public TextEditAction(Parcel parcel) {
        undoText = parcel.readString();
        redoText = parcel.readString();
    }


    @Override
    public void redo() {
        BitmapLayer sticker = ((ProjectEditor) editor).editorModel.getActiveMedia();
        // With no active media, undo and redo both do nothing and the view is not invalidated.
        if (sticker != null) {
            sticker.loadBitmapFromPath(this.redoText);
            ((ProjectEditor) editor).editorView.invalidate();
        }
    }

    @Override
    public void undo() {
        BitmapLayer sticker = ((ProjectEditor) editor).editorModel.getActiveMedia();
        if (sticker != null) {
            sticker.loadBitmapFromPath(this.undoText);
            ((ProjectEditor) editor).editorView.invalidate();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(undoText);
        parcel.writeString(redoText);
    }
}
