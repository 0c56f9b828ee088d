package app.crop.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import app.galtatec.FileBackedBitmap;
import app.core.BaseApplication;

import java.io.File;
import java.util.Stack;

/**
 * Maintains the undo/redo step stacks for the {@link MaskEditorState}.
 *
 * <p>Steps are stored as {@link FileBackedBitmap} snapshots of regions of a bitmap.
 */
public class UndoHistory implements Parcelable {

    /**
     * The bitmap that snapshots are cut from and restored into. MaskEditorState sets it to
     * sourceBitmap.
     */
    public Bitmap baseBitmap;
    /**
     * Target undo stack size for HistoryRebuildTask. The first constructor leaves it at 0. It is
     * parceled.
     */
    public int limit;
    public StateListener editor;
    public Canvas baseCanvas;
    public Stack<Step> undoStack;
    public Stack<Step> redoStack;
    public Paint srcPaint;
    public Paint clearPaint;
    public MaskEditorState editor2;

    /**
     * Pixels inside bounds captured before an edit, with a label for the action.
     */
    public static class Step implements Parcelable {
        public FileBackedBitmap bitmap;
        public Rect bounds;
        public String label;

        public Step(Bitmap bitmap, Rect bounds, String label) {
            this.bitmap = new FileBackedBitmap();
            this.bitmap.bitmap = bitmap;
            // bounds is kept by reference, so the caller must not change the Rect afterwards.
            this.bounds = bounds;
            this.label = label;
        }

        public Step(Parcel parcel) {
            this.bitmap = (FileBackedBitmap)parcel.readParcelable(FileBackedBitmap.class.getClassLoader());
            this.bounds = (Rect)parcel.readParcelable(Rect.class.getClassLoader());
            this.label = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeParcelable(this.bitmap, flags);
            parcel.writeParcelable(this.bounds, flags);
            parcel.writeString(this.label);
        }

        public static final Creator<Step> CREATOR = new Creator<Step>() {
            @Override
            public Step createFromParcel(Parcel parcel) {
                return new Step(parcel);
            }

            @Override
            public Step[] newArray(int size) {
                return new Step[size];
            }
        };
    }

    public final Step createStep(Bitmap source, Rect bounds, String label) {
        // bounds must be non-empty, because createBitmap rejects a zero size. Only the source
        // alpha is kept. Example: bounds (10,20,110,70) gives a 100x50 bitmap with source pixel
        // (10,20) at (0,0).
        Bitmap result = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ALPHA_8);
        new Canvas(result).drawBitmap(source, -bounds.left, -bounds.top, null);
        return new Step(result, bounds, label);
    }

    public final Step createStepFromMask(Rect bounds, String label) {
        return createStep(baseBitmap, bounds, label);
    }

    /**
     * Attaches this history instance to the given editor and creates its paint objects.
     *
     * @param editor the editor this history is attached to
     */
    public void attach(MaskEditorState editor) {
        // The paints used to restore snapshots are created here. The parcel constructor does not
        // call this, so the owner must.
        this.editor2 = editor;
        new File(BaseApplication.appContext.getExternalCacheDir(), "history");
        srcPaint = new Paint();
        srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Constructs a new history attached to {@code manager}.
     * The undo and redo stacks start empty.
     *
     * @param manager the editor this history is attached to
     */
    public UndoHistory(MaskEditorState manager) {
        this.attach(manager);
        this.undoStack = new Stack<Step>();
        this.redoStack = new Stack<Step>();
    }

    /**
     * Whether the undo stack is non-empty.
     *
     * @return {@code true} if there is at least one undoable step
     */
    public boolean canUndo() {
        return !this.undoStack.isEmpty();
    }

    /**
     * Discards all undo and redo steps and recycles their bitmaps.
     */
    public void clearAll() {
        for (Step step : this.undoStack) {
            step.bitmap.recycle();
        }
        for (Step step : this.redoStack) {
            step.bitmap.recycle();
        }
        this.undoStack.clear();
        this.redoStack.clear();
        this.notifyState();
    }

    /** Fires the state listener with the current undo/redo availability. */
    public void notifyState() {
        StateListener editor = this.editor;
        if (editor != null) {
            editor.onStateChanged(this.canUndo(), !this.redoStack.isEmpty());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Convert the stacks to arrays and store those
        // instead. All Step objects must be Parcelable
        // as well.
        Step[] undoSteps = new Step[this.undoStack.size()];
        // toArray lists bottom to top, and the parcel constructor pushes in that same order, so
        // stack order survives the round trip.
        undoSteps = this.undoStack.toArray(undoSteps);
        Step[] redoSteps = new Step[this.redoStack.size()];
        redoSteps = this.redoStack.toArray(redoSteps);
        // Write the arrays with the Parcelable utility function.
        out.writeParcelableArray(undoSteps, flags);
        out.writeParcelableArray(redoSteps, flags);
        // And finally write the history position.
        out.writeInt(this.limit);
    }

    /**
     * Leaves editor, editor2, the paints, baseBitmap and baseCanvas unset until the owner attaches
     * and assigns them.
     */
    public UndoHistory(Parcel parcel) {
        Parcelable[] undoSteps = parcel.readParcelableArray(Step.class.getClassLoader());
        Parcelable[] redoSteps = parcel.readParcelableArray(Step.class.getClassLoader());
        this.limit = parcel.readInt();
        this.undoStack = new Stack<Step>();
        this.redoStack = new Stack<Step>();
        // A missing array leaves that stack empty.
        if (undoSteps != null) {
            for (Parcelable step : undoSteps) {
                this.undoStack.push((Step)step);
            }
        }
        if (redoSteps != null) {
            for (Parcelable step : redoSteps) {
                this.redoStack.push((Step)step);
            }
        }
    }

    /**
     * Implement the {@link Parcelable#CREATOR} field for UndoHistory objects.
     * This is a singleton object that handles the reconstruction of a parcelized UndoHistory.
     */
    public static final Creator<UndoHistory> CREATOR = new Creator<UndoHistory>() {
        /**
         * Reconstructs a UndoHistory from a given parcel.
         *
         * @param parcel The parcel containing the serialized state of the UndoHistory.
         */
        @Override
        public UndoHistory createFromParcel(Parcel parcel) {
            return new UndoHistory(parcel);
        }

        /**
         * Creates an array of UndoHistory objects.
         *
         * @param size The size of the array.
         */
        @Override
        public UndoHistory[] newArray(int size) {
            return new UndoHistory[size];
        }
    };

    /**
     * Receives changes in undo/redo availability.
     */
    public interface StateListener {
        /**
         * Called when the undo/redo availability may have changed.
         *
         * @param enableUndo true if the undo button should be enabled, or false if it should be disabled
         * @param enableRedo true if the redo button should be enabled, or false if it should be disabled
         */
        public void onStateChanged(boolean enableUndo, boolean enableRedo);
    }
}
