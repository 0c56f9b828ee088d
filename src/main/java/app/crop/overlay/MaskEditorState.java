package app.crop.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.solsavex.addtext.ui.editor.EditorView;
import com.solsavex.addtext.ui.editor.brush.MaskEditorView;

import app.galtatec.FileBackedBitmap;
import app.galtatec.RawBitmapSaveTask;
import app.core.BaseApplication;
import app.brush.BrushEditorEditListener;
import app.brush.BrushEditorSettingsListener;
import app.brush.MaskUpdater;
import app.editor.ProjectEditor;
import app.editor.overlay.EditorHost;
import app.gesture.DragDetector;
import app.gesture.GestureDispatcher;
import app.gesture.TapDetector;
import app.overlay.text.Sticker;
import app.util.LogMessage;

import java.io.File;
import java.util.UUID;

/**
 * Editing state for a mask: drawComposite draws baseBitmap and then maskBitmap into sourceBitmap.
 * The fields written by writeToParcel are read back in the same order by the parcel constructor.
 */
public class MaskEditorState implements Parcelable {

    /** Host editor that provides the selected sticker and the editor view. */
    public EditorHost editorHost;

    /** Source image; the composite is drawn back into it. */
    public Bitmap sourceBitmap;

    /** Copy of the source image that the strokes are composited over. */
    public Bitmap baseBitmap;

    /** Receives preview updates after mask changes; may be {@code null}. */
    public PreviewHost previewHost;

    /** Canvas backed by {@link #baseBitmap}. */
    public Canvas baseCanvas;

    /** Working bitmap that accumulated paint strokes are rendered into. */
    public Bitmap maskBitmap;

    /** Canvas backed by {@link #maskBitmap}. */
    public Canvas maskCanvas;

    /** Reusable paint with {@code SRC} blend mode for hard-edge drawing. */
    public Paint srcPaint;

    /** Reusable paint with {@code SRC_OVER} blend mode for normal overlay. */
    public Paint srcOverPaint;

    /** Reusable paint with {@code SRC_OUT} blend mode. */
    public Paint srcOutPaint;

    /** Reusable paint with {@code DST_OUT} blend mode for alpha erasing. */
    public Paint dstOutPaint;

    /** Reusable paint with {@code XOR} blend mode. */
    public Paint xorPaint;

    /** Holds the undo button that history changes enable or disable; may be {@code null}. */
    public ViewHost viewHost;

    /** Canvas backed by {@link #sourceBitmap}, the target of {@link #drawComposite()}. */
    public Canvas targetCanvas;

    /** Settings panel that is refreshed on mode changes; may be {@code null}. */
    public FragmentHost fragmentHost;

    /** The editing view surface; set by the hosting view when editing starts. */
    public MaskEditorView editorView;

    /** Paint-based tool used in {@link #MODE_BRUSH} mode. */
    public BrushStroke brushTool;

    /** Shape-based tool used in {@link #MODE_SHAPE} mode. */
    public CropShapeView shapeTool;

    /** Currently active drawing tool (delegates to {@link #brushTool} or {@link #shapeTool}). */
    public OverlayLayer activeTool;

    /** Gesture dispatcher that routes touch events to {@link #activeTool}. */
    public GestureDispatcher actionStack;

    /** Undo/redo history manager. */
    public UndoHistory history;

    /** When set, history changes send the current bitmap to the preview; otherwise the preview is cleared. */
    public boolean applyImmediately;

    /** Editor mode: {@link #MODE_BRUSH} for freehand strokes, {@link #MODE_SHAPE} for shape drawing. */
    public int mode;

    /** Brush/erase mode. */
    public static final int MODE_BRUSH = 0;

    /** Shape-based selection mode. */
    public static final int MODE_SHAPE = 1;

    /**
     * Saved and restored with the parcel. No method in this class reads it.
     */
    public boolean inverted;

    /**
     * Shared instance that getBounds refills and returns, so callers get the same object back and
     * it is overwritten on the next call.
     */
    public RectF bounds = new RectF();

    public Matrix matrix = new Matrix();

    public MaskEditorState() {
        // SRC: Place new content directly, erasing whatever's underneath.
        srcPaint = new Paint();
        srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // SRC_OVER: New content is stacked on top.
        srcOverPaint = new Paint();
        srcOverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // SRC_OUT: Punches a hole in the existing content.
        srcOutPaint = new Paint();
        srcOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // DST_OUT: Punches out whatever's already there.
        dstOutPaint = new Paint();
        dstOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // XOR: Where both current stroke and existing content are opaque, they vanish.
        xorPaint = new Paint();
        xorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        // Enable the undo button whenever there is something to undo.
        history = new UndoHistory(this);
        // Runs before viewHost is set, so it checks viewHost on every call. The parcel constructor
        // installs ButtonEnableListener with the same rule.
        history.editor = new UndoHistory.StateListener() {
            @Override
            public void onStateChanged(boolean hasPrev, boolean hasNext) {
                if (viewHost != null) {
                    View undoButton = ((BrushEditorEditListener) viewHost).fragment.undoButton;
                    if (undoButton != null) {
                        undoButton.setEnabled(hasPrev);
                    }
                }
            }
        };
        // Default brush settings.
        brushTool = new BrushStroke(this);
        // Each brush property is followed by applyPaintStyle so the paint reflects it. The flag
        // passed differs per property, so keep each call next to the property it follows.
        brushTool.pressure = 0.5f;
        brushTool.applyPaintStyle(true);
        brushTool.alpha = 1.0f;
        brushTool.applyPaintStyle(false);
        brushTool.softness = 0.5f;
        brushTool.applyPaintStyle(true);
        // Default crop shape/mode
        shapeTool = new CropShapeView(this);
        // Create the action stack
        actionStack = new GestureDispatcher();
        // Enter Brush mode by default.
        setMode(MODE_BRUSH, false);
    }

    /**
     * Fills the shared bounds with the selected sticker's bounds mapped through its transform.
     * With no host or model it returns the last value unchanged, which starts out empty.
     */
    public RectF getBounds() {
        if (editorHost != null && ((ProjectEditor) editorHost).editorModel != null) {
            Sticker sticker = ((ProjectEditor) editorHost).editorModel.activeOverlay;
            sticker.computeBounds(bounds, true);
            sticker.transform.getCombinedMatrix().mapRect(bounds);
        }
        return bounds;
    }

    /**
     * Switches between {@link #MODE_BRUSH} (freehand) and {@link #MODE_SHAPE} (selection).
     *
     * @param mode          {@link #MODE_BRUSH} or {@link #MODE_SHAPE}
     * @param noFadeUi      passed on to the settings panel's refresh
     */
    public void setMode(int mode, boolean noFadeUi) {
        this.mode = mode;
        if (mode == MODE_BRUSH) {
            this.activeTool = this.brushTool;
            this.shapeTool.applyCrop();
        } else {
            this.activeTool = this.shapeTool;
            // The default selection is built only once. A later switch keeps the existing
            // cropRect.
            if (this.shapeTool.cropRect == null) {
                Bitmap source = this.shapeTool.editor.sourceBitmap;
                if (source != null) {
                    // Default selection: a centered square a third of the smaller half-size.
                    float offsetX = (float) source.getWidth() / 2.0f;
                    float offsetY = (float) this.shapeTool.editor.sourceBitmap.getHeight() / 2.0f;
                    // For a 1200x800 source the half-sizes are 600 and 400, so size is 133.3. That
                    // gives a 266.7-wide square centred at (600, 400).
                    float size = Math.min(offsetX, offsetY) / 3.0f;
                    this.shapeTool.cropRect = new RectF(offsetX - size, offsetY - size, offsetX + size, offsetY + size);
                    // Uses baseCanvas, so initBitmaps must have run once sourceBitmap is set.
                    this.shapeTool.editor.resetBaseLayer();
                }
            }
            this.shapeTool.drawMask();
        }
        // Route drag and tap gestures to the newly active tool.
        this.actionStack.handlers.clear();
        GestureDispatcher actionStack = this.actionStack;
        actionStack.handlers.add(new DragDetector(this.activeTool));
        GestureDispatcher actionStack2 = this.actionStack;
        actionStack2.handlers.add(new TapDetector(this.activeTool));
        if (this.fragmentHost != null) {
            BrushEditorSettingsListener listener = (BrushEditorSettingsListener) fragmentHost;
            // Refreshing a fragment that is not added is skipped.
            if (listener.fragment.isAdded()) {
               listener.fragment.updateSettingsVisibility(noFadeUi);
            }
        }
        invalidateView();
    }

    /**
     * Pushes the region of {@code baseImage} defined by {@code dirtyRegion} onto the undo stack.
     *
     * @param baseImage         the bitmap to snapshot
     * @param dirtyRegion       the bounding rect of the modified area
     * @param description       human-readable description of the operation
     */
    public void pushUndoStep(Bitmap baseImage, Rect dirtyRegion, String description) {
        if (history != null) {
            UndoHistory undoHistory = this.history;
            if (!dirtyRegion.isEmpty()) {
                undoHistory.undoStack.push(undoHistory.createStep(baseImage, dirtyRegion, description));
                // A new step makes the redo steps obsolete.
                undoHistory.redoStack.clear();
                undoHistory.notifyState();
            }
        }
    }

    /**
     * Records a region of the base bitmap as an undo step and then clears the mask.
     * Falls back to the full image if {@code region} covers more area than the base image.
     *
     * @param region    bounds of the dirty region to snapshot
     * @param desc      human-readable label for the undo action
     */
    public void commitRegion(Rect region, String desc) {
        Rect image = new Rect(0, 0, this.baseBitmap.getWidth(), this.baseBitmap.getHeight());
        // If the region is larger than the image, use the image for the undo step
        // instead — no point snapshotting more than the whole thing.
        if (((long)region.width() * (long)region.height()) > ((long)image.width() * (long)image.height())) {
            region = image;
        }
        // Push an undo snapshot of the dirty region BEFORE clearing the mask.
        this.pushUndoStep(this.baseBitmap, region, desc);
        // Wipe the mask for the next stroke.
        this.maskBitmap.eraseColor(0);
        // Copy the source back into the base layer.
        this.resetBaseLayer();
    }

    /**
     * Returns the editing surface view of the editor host.
     *
     * @return the current {@link EditorView}
     */
    public EditorView getEditorView() {
        // editorHost must be a non-null ProjectEditor, otherwise this cast fails.
        return ((ProjectEditor) this.editorHost).editorView;
    }

    /**
     * Schedules an invalidation of the view.
     * This method ensures that the UI is updated to reflect any changes in the editor's state.
     */
    public void invalidateView() {
        View view = this.editorView;
        if (view != null) {
            view.invalidate();
        }
    }

    /**
     * Sends the current source bitmap to the preview host for live preview.
     * No-op if no preview host is registered.
     */
    public void updatePreview() {
        if (this.previewHost != null) {
            Bitmap source = this.sourceBitmap;
            ((MaskUpdater) this.previewHost).onMaskChanged(source);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Composites the base bitmap and the stroke bitmap into the source bitmap,
     * then updates the preview.
     */
    public void drawComposite() {
        // 1. Clear canvas
        this.targetCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // 2. Draw the base bitmap as the bottom layer
        this.targetCanvas.drawBitmap(this.baseBitmap, 0.0f, 0.0f, this.srcPaint);

        if (this.mode == MODE_BRUSH) {
            // Choose the overlay blend mode: DST_OUT punches the mask through the base
            // (used when erasing), otherwise SRC_OVER paints on top.
            Paint paint;
            if (this.brushTool.mode == BrushStroke.StrokeMode.ERASE) {
                paint = this.dstOutPaint;
            } else {
                paint = this.srcOverPaint;
            }
            // Draw the accumulated brush strokes on top.
            this.targetCanvas.drawBitmap(this.maskBitmap, 0.0f, 0.0f, paint);
        } else {
            // Choose the overlay blend mode similarly.
            Paint paint;
            if (this.shapeTool.mode == CropShapeView.EditMode.ERASE) {
                paint = this.dstOutPaint;
            } else {
                paint = this.srcOverPaint;
            }
            this.targetCanvas.drawBitmap(this.maskBitmap, 0.0f, 0.0f, paint);
        }
        // Finally, do the preview, if it's appropriate
        this.updatePreview();
    }

    /**
     * Allocate the base, drawing, and mask bitmaps, then reset the base layer.
     */
    public final void initBitmaps() {
        // Target canvas which we will display.
        this.targetCanvas = new Canvas(this.sourceBitmap);
        // Base bitmap holds a copy of the source image.
        this.baseBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
        this.baseCanvas = new Canvas(this.baseBitmap);
        // Mask bitmap will contain our scratch, as we draw.
        this.maskBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());
        this.maskCanvas = new Canvas(this.maskBitmap);
        // Point the undo history at the source bitmap.
        if (this.history != null) {
            // Undo snapshots are read from, and restored into, the displayed source bitmap.
            this.history.baseBitmap = this.sourceBitmap;
            this.history.baseCanvas = new Canvas(this.history.baseBitmap);
        }
        // Configure the brush
        this.brushTool.applyPaintStyle(true);
        // Redraw the shape mask when in shape mode.
        if (this.mode == MODE_SHAPE) {
            // The shape mask needs maskCanvas, which exists only from the lines above.
            this.shapeTool.drawMask();
        }
        // Copy the source into the base bitmap.
        this.resetBaseLayer();
        // Invalidate the view so it will re-draw.
        this.invalidateView();
        // And last but not least, update the preview, if there is one.
        this.updatePreview();
    }

    /**
     * Redraws the base layer from the source image, clearing any changes.
     */
    public void resetBaseLayer() {
        // Discards everything composited into the base since the last copy.
        this.baseCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.baseCanvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, this.srcPaint);
    }

    /**
     * Restores the target canvas by clearing it and redrawing the base bitmap.
     * This method should be called to reset the canvas to the base image state before applying new changes.
     */
    public void restoreBaseLayer() {
        Canvas targetCanvas = this.targetCanvas;
        // Can run before initBitmaps has created the target canvas.
        if (targetCanvas != null) {
            targetCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            this.targetCanvas.drawBitmap(this.baseBitmap, 0.0f, 0.0f, this.srcPaint);
        }
    }

    /**
     * Writes this state to the specified {@link Parcel}; the source bitmap is saved
     * to the cache directory in the background.
     * @param parcel The {@link Parcel} to which the data is written.
     * @param flags Additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Store the bitmap in a temp file and keep the path.
        String tempPath = BaseApplication.appContext.getCacheDir().getAbsolutePath()
                    + File.separator + "bitmap_cache" + File.separator;
        // A random UUID gives each save its own file, so concurrent saves do not overwrite each
        // other.
        String tempName = LogMessage.join(tempPath, UUID.randomUUID().toString());
        FileBackedBitmap backedBitmap = new FileBackedBitmap();
        backedBitmap.bitmap = this.sourceBitmap;
        backedBitmap.path = tempName;
        // Save it to disk asynchronously.
        (new RawBitmapSaveTask(backedBitmap)).execute();
        // Then write it to the parcel, and the rest of us.
        parcel.writeParcelable(backedBitmap, flags);
        parcel.writeParcelable(this.history, flags);
        parcel.writeParcelable(this.brushTool, flags);
        parcel.writeParcelable(this.shapeTool, flags);
        parcel.writeInt(this.mode);
        // Written as 1 or 0; read back as any non-zero value meaning true.
        parcel.writeByte((byte)(this.inverted ? 1 : 0));
    }

    /**
     * Implement the {@link Parcelable#CREATOR} field for MaskEditorState objects.
     * This is a singleton object that handles the reconstruction of a parcelized MaskEditorState.
     */
    public static final Parcelable.Creator<MaskEditorState> CREATOR = new Parcelable.Creator<MaskEditorState>() {
        /**
         * Reconstructs a MaskEditorState from a given parcel.
         *
         * @param parcel The parcel containing the serialized state of the MaskEditorState.
         */
        @Override
        public MaskEditorState createFromParcel(Parcel parcel) {
            return new MaskEditorState(parcel);
        }

        /**
         * Creates an array of MaskEditorState objects.
         *
         * @param size The size of the array.
         */
        @Override
        public MaskEditorState[] newArray(int size) {
            return new MaskEditorState[size];
        }
    };

    /**
     * Constructs a MaskEditorState from the given parcel.
     * Initializes the state based on the deserialized data.
     *
     * @param parcel The parcel containing the serialized state of the MaskEditorState.
     */
    public MaskEditorState(Parcel parcel) {
        this();
        FileBackedBitmap backedBitmap = (FileBackedBitmap)parcel.readParcelable(FileBackedBitmap.class.getClassLoader());
        backedBitmap.ensureLoaded();
        this.sourceBitmap = backedBitmap.bitmap;
        // Restore the history and attach it to this editor.
        this.history = (UndoHistory)parcel.readParcelable(UndoHistory.class.getClassLoader());
        // The history read from the parcel has no editor, paints or base bitmap, so it is attached
        // and its base set here before use.
        this.history.attach(this);
        if (this.sourceBitmap != null) {
            this.history.baseBitmap = this.sourceBitmap;
            this.history.baseCanvas = new Canvas(this.history.baseBitmap);
        }
        // viewHost is still null at this point, so this notification cannot change the button yet.
        this.history.editor = new ButtonEnableListener(this);
        this.history.notifyState();
        this.brushTool = (BrushStroke)parcel.readParcelable(BrushStroke.class.getClassLoader());
        this.brushTool.attachEditor(this);
        this.shapeTool = (CropShapeView)parcel.readParcelable(CropShapeView.class.getClassLoader());
        this.shapeTool.attachEditor(this);
        // mode is read before initBitmaps because initBitmaps redraws the shape mask only in
        // MODE_SHAPE.
        this.mode = parcel.readInt();
        this.inverted = parcel.readByte() != 0;
        // Set up the various bitmaps.
        this.initBitmaps();
        // Create the action stack, now that we've been minimally put together.
        this.actionStack = new GestureDispatcher();
        this.setMode(this.mode, false);
    }

    /**
     * Creates a fully opaque {@code ALPHA_8} mask bitmap for the given bounds, scaled down
     * so the shorter side is at most 512, or else scaled up so the longer side reaches 360.
     *
     * @return a new opaque {@link Bitmap} of the scaled mask dimensions
     */
    public static Bitmap createScaledMask(RectF mediaRect) {
        Bitmap result;

        float maxScale = 512.0f;
        float scaleW = Math.max(Math.min(1.0f, maxScale / mediaRect.width()), Math.min(1.0f, maxScale / mediaRect.height()));
        if (scaleW == 1.0f) {
            // If we couldn't pre-scale, go the other way.
            float goalSize = 360.0f;
            scaleW = Math.min(Math.max(1.0f, goalSize / mediaRect.width()), Math.max(1.0f, goalSize / mediaRect.height()));
        }
        mediaRect.toShortString();
        result = Bitmap.createBitmap(Math.round(mediaRect.width() * scaleW), Math.round(mediaRect.height() * scaleW), Bitmap.Config.ALPHA_8);
        // ALPHA_8 stores only alpha, so every pixel ends up at alpha 255.
        result.eraseColor(0xFFFFFFFF);
        return result;
    }

    /**
     * These marker interfaces have no methods. The fields of these types are cast to
     * BrushEditorEditListener, MaskUpdater and BrushEditorSettingsListener, so an implementation
     * must be the matching class.
     */
    public interface ViewHost {}
    public interface PreviewHost {}
    public interface FragmentHost {}
}
