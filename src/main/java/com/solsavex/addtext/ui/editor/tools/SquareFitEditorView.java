/*
 * Composes a movable image over a background frame: the user pans, pinch-zooms and twist-rotates
 * the image over a cropped or blurred background, and the same layout can be rendered to a
 * full-size bitmap. Touch events go through a GestureDispatcher to the inner TouchHandler, which
 * maps points through scaleState and calls panImage, zoomAt and rotateAround; these change
 * imageRect and rotation and invalidate. onDraw then paints checker tiles, the background and the
 * rotated preview, all clipped to viewRect. applyCropType derives the frame (viewRect) and the
 * background crop (cropRect) from the CropType, either at once or through animators, and
 * onSizeChanged reruns it. Both bitmaps must be set before applyCropType has any effect, and the
 * edit state survives recreation through the nested EditorState parcel.
 */
package com.solsavex.addtext.ui.editor.tools;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.common.graphics.BitmapUtils;
import app.core.common.graphics.GeometryUtils;
import app.core.common.graphics.PointUtils;
import app.core.main.AppConfig;
import app.core.main.R;
import app.core.main.ui.editor.squarefit.CropRectUpdateListener;
import app.core.main.ui.editor.squarefit.CropTransitionListener;
import app.core.main.ui.editor.squarefit.CropType;
import app.core.main.ui.editor.squarefit.EditMode;
import app.core.main.ui.editor.squarefit.RectResetEndListener;
import app.core.main.ui.editor.squarefit.RectResetUpdateListener;
import app.core.main.ui.editor.squarefit.RotateResetEndListener;
import app.core.main.ui.editor.squarefit.RotateResetUpdateListener;
import app.core.main.ui.editor.squarefit.RotationSnapHandler;
import app.core.main.ui.editor.squarefit.SavedStateCreator;
import app.core.main.ui.editor.squarefit.ViewRectUpdateListener;
import app.core.main.ui.editor.squarefit.support.RectFEvaluator;
import app.core.main.ui.editor.squarefit.support.touch.detector.GestureDispatcher;
import app.core.main.ui.editor.squarefit.support.touch.detector.MoveDetector;
import app.core.main.ui.editor.squarefit.support.touch.detector.TwoFingerDetector;
import app.core.main.ui.editor.squarefit.support.transform.RotationSnapper;
import app.core.main.ui.editor.squarefit.support.transform.ViewTransform;

public class SquareFitEditorView extends View {
    public EditMode editMode = EditMode.IMAGE;
    public CropType cropType = CropType.SQUARE;
    /**
     * Pending zoom factor applied once in onDraw; -1 means none is pending.
     */
    public float initialScale;
    public Paint paint;
    public Paint clearPaint = new Paint();
    /**
     * Full-resolution image used only by getResultBitmap; drawing and touch use previewBitmap.
     */
    public Bitmap sourceBitmap;
    public Bitmap previewBitmap;
    public Bitmap backgroundBitmap;
    public Bitmap blurredBitmap;
    /**
     * Image bounds in view coordinates before rotation; rotation is applied around its center when
     * drawing.
     */
    public RectF imageRect;
    /**
     * Frame the output covers, in view coordinates; onDraw clips to it, and getResultBitmap sizes
     * the output from it.
     */
    public RectF viewRect;
    /**
     * Bounds of the view itself, rebuilt on size change and in setImage once the view has been
     * laid out.
     */
    public RectF viewSizeRect;
    /**
     * Region of the background bitmap stretched over viewRect.
     */
    public Rect cropRect;
    /**
     * Stored and restored with the state only; nothing in this class reads it otherwise.
     */
    public int scaleLevel;
    /**
     * Image angle in degrees, kept in (-180, 180] by rotateAround.
     */
    public float rotation;
    /**
     * Product of the zoom factors applied during the current pinch; onPinchEnd sets it back to 1.
     */
    public float zoom = 1.0F;
    public RectF rotatedRect;
    /**
     * Scratch rects rebuilt on every panImage call.
     */
    public RectF limitRect;
    /**
     * Source image fitted into the frame; restoreFit moves imageRect back to it.
     */
    public RectF fitRect;
    public RotationSnapper.Listener rotationListener;
    public GestureDispatcher gestureHandler;
    public ViewTransform scaleState;
    public RotationSnapper rotationState;
    public boolean blurMode;
    public boolean touchLocked;
    public boolean rotationLocked;
    /**
     * While either animator field is non-null, restoreFit will not start another of that kind.
     */
    public ValueAnimator rectAnimator;
    public ValueAnimator rotateAnimator;
    public int resultSize;
    /**
     * Frame height divided by frame width, set by applyCropType.
     */
    public float aspectRatio;
    public Paint checkerPaint;
    /**
     * Scratch pair for the image center while rotateAround maps it.
     */
    public final float[] mappedCenter = new float[2];

    /**
     * Receives single-finger moves and two-finger gestures, and maps every point through
     * scaleState before use, so all deltas are taken in one coordinate space.
     */
    private class TouchHandler implements MoveDetector.Listener, TwoFingerDetector.Listener {
        public PointF lastTouch;
        public PointF pivot;
        public PointF prevFirst;
        public PointF prevSecond;
        public PointF prevPivot;
        public PointF currentFirst;
        public PointF currentSecond;

        private TouchHandler() {
            this.lastTouch = new PointF();
            this.pivot = new PointF();
            this.prevFirst = new PointF();
            this.prevSecond = new PointF();
            this.prevPivot = new PointF();
            this.currentFirst = new PointF();
            this.currentSecond = new PointF();
        }

        @Override
        public void onDown(float x, float y) {
            this.lastTouch.set(x, y);
            // lastTouch now holds the mapped point, which onMove compares against.
            SquareFitEditorView.getScaleState(SquareFitEditorView.this).mapPoint(this.lastTouch);
        }

        @Override
        public void onUp(float x, float y) {
            // (0,0) marks "no previous touch"; onMove will not pan from it.
            this.lastTouch.set(0.0F, 0.0F);
        }

        @Override
        public void onPinchEnd(float x1, float y1, float x2, float y2) {
            if (SquareFitEditorView.getZoom(SquareFitEditorView.this) != 1.0F) {
                // zoom accumulates inside zoomAt during a pinch, so each new pinch starts again
                // from 1.
                SquareFitEditorView.setZoom(SquareFitEditorView.this, 1.0F);
            }
        }

        @Override
        public void onMove(float x, float y) {
            // Skips panning while lastTouch is the (0,0) marker, so the first move after a lift
            // only records a position. A touch that maps to exactly (0,0) is treated the same way.
            if (!this.lastTouch.equals(0.0F, 0.0F)) {
                this.currentFirst.set(x, y);
                SquareFitEditorView.getScaleState(SquareFitEditorView.this).mapPoint(this.currentFirst);
                SquareFitEditorView.this.panImage(this.currentFirst.x - this.lastTouch.x, this.currentFirst.y - this.lastTouch.y);
            }
            // When the pan is skipped, currentFirst still holds the previous mapped point rather
            // than this move's position.
            this.lastTouch.set(this.currentFirst.x, this.currentFirst.y);
        }

        @Override
        public void onPinch(float x1, float y1, float x2, float y2) {
            this.currentFirst.set(x1, y1);
            this.currentSecond.set(x2, y2);
            SquareFitEditorView.getScaleState(SquareFitEditorView.this).mapPoint(this.currentFirst);
            SquareFitEditorView.getScaleState(SquareFitEditorView.this).mapPoint(this.currentSecond);
            PointUtils.midPoint(this.currentFirst, this.currentSecond, this.pivot);
            // The midpoint of the previous pair gives the pivot shift that is applied as a pan
            // below.
            PointUtils.midPoint(this.prevFirst, this.prevSecond, this.prevPivot);
            float scale = GeometryUtils.pointDistance(this.currentFirst, this.currentSecond);

            // The divisor is at least 1, so fingers starting at the same point cannot cause a
            // division by zero.
            scale /= Math.max(1.0F, GeometryUtils.pointDistance(this.prevFirst, this.prevSecond));

            float rotation = (float) Math.toDegrees(GeometryUtils.angleBetween(this.currentFirst, this.currentSecond)
                    - GeometryUtils.angleBetween(this.prevFirst, this.prevSecond));

            // Both changes are normalised so they can be compared: a 10% size change counts as
            // 0.05, and a 1.8 degree turn counts as 0.02.
            float scaleChange = Math.abs(scale - 1.0F) / 2.0F;

            float rotationChange = Math.abs(rotation) / 90.0F;

            // Apply rotation and zoom only when that component dominates the gesture, or both are similar
            if (rotationChange > scaleChange || rotationChange > 0.03D
                    || (scaleChange != 0.0F && Math.abs(rotationChange / scaleChange - 1.0F) < 0.2D)) {
                // Example: scale 1.1 gives 0.05 and a 1.8 degree turn gives 0.02. The turn does
                // not dominate and is not above 0.03, and the ratio 0.4 is more than 0.2 from 1,
                // so no rotation is applied.
                SquareFitEditorView.rotateViewAround(SquareFitEditorView.this, rotation, this.pivot.x, this.pivot.y);
            }
            // The pan follows the pivot and is applied on every pinch step, whether or not
            // rotation or zoom were applied.
            SquareFitEditorView.this.panImage(this.pivot.x - this.prevPivot.x, this.pivot.y - this.prevPivot.y);
            if (scaleChange > rotationChange || scaleChange > 0.03D
                    || (scaleChange != 0.0F && Math.abs(rotationChange / scaleChange - 1.0F) < 0.2D)) {
                // In the same example, 0.05 exceeds 0.02, so only the zoom is applied.
                SquareFitEditorView.zoomViewAt(SquareFitEditorView.this, scale, this.pivot.x, this.pivot.y);
            }
            // The current points become the baseline, so each onPinch call applies only the change
            // since the previous call.
            this.prevFirst.set(this.currentFirst);
            this.prevSecond.set(this.currentSecond);
        }

        @Override
        public void onPinchStart(float x1, float y1, float x2, float y2) {
            RotationSnapper rotationState = SquareFitEditorView.getRotationState(SquareFitEditorView.this);
            // Clears the snapper so every pinch starts with a fresh dead zone in rotateAround.
            rotationState.released = false;
            rotationState.accumulated = 0.0F;
            this.prevFirst.set(x1, y1);
            this.prevSecond.set(x2, y2);
            // The starting points are mapped like all later points, so the first onPinch delta is
            // taken in the same space.
            SquareFitEditorView.getScaleState(SquareFitEditorView.this).mapPoint(this.prevFirst);
            SquareFitEditorView.getScaleState(SquareFitEditorView.this).mapPoint(this.prevSecond);
        }

        @Override
        public void onTap(float x, float y) {}
    }

    public interface TransformationListener {}

    public SquareFitEditorView(Context context) {
        this(context, null);
    }

    public SquareFitEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareFitEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Flag value 3 combines ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG.
        this.paint = new Paint(3);

        this.clearPaint.setColor(0);
        // The CLEAR transfer mode erases whatever this paint is drawn over.
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        this.initialScale = -1.0F;

        TouchHandler touchHandler = new TouchHandler();
        MoveDetector moveAndResizeDetector = new MoveDetector(touchHandler);
        // A slop of 0 reports movement from the first pixel, so panning starts with no threshold.
        moveAndResizeDetector.setTouchSlop(0.0F);
        TwoFingerDetector rotationDetector = new TwoFingerDetector(touchHandler);
        this.gestureHandler = new GestureDispatcher();

        // The dispatcher feeds each event to both detectors, and both report to the same
        // TouchHandler.
        this.gestureHandler.detectors.add(moveAndResizeDetector);
        this.gestureHandler.detectors.add(rotationDetector);

        this.imageRect = new RectF();
        this.viewRect = new RectF();
        this.viewSizeRect = new RectF();

        this.cropRect = new Rect();

        this.rotatedRect = new RectF();
        this.limitRect = new RectF();
        this.fitRect = new RectF();

        this.scaleState = new ViewTransform(0.0F, 0.0F, 1.0F, 1.0F, 0.0F);
        this.rotationState = new RotationSnapper();

        // The snap listener is built around this view, and rotateAround writes the final angle
        // through it.
        this.rotationListener = new RotationSnapHandler(this);

        this.checkerPaint = new Paint(3);
        // The checker tile repeats in both directions, so any rect drawn with this paint is filled
        // with the pattern.
        this.checkerPaint.setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.tile_checkers),
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        this.checkerPaint.setXfermode(null);
    }

    /**
     * Parcelled editing state. The bitmaps are not part of it and must be supplied again after
     * restore.
     */
    public static class EditorState extends View.BaseSavedState {
        public static final Parcelable.Creator<EditorState> CREATOR = new SavedStateCreator();
        public EditMode mode;
        public RectF imageRect;
        public RectF viewRect;
        public float rotation;
        public int zoomLevel;
        public CropType cropType;
        public int resultSize;

        public EditorState(Parcelable superState, SquareFitEditorView source) {
            super(superState);

            this.mode = SquareFitEditorView.getEditMode(source);
            this.imageRect = SquareFitEditorView.getImageRect(source);
            this.viewRect = SquareFitEditorView.getViewRect(source);
            this.rotation = SquareFitEditorView.getRotation(source);
            // zoomLevel carries scaleLevel.
            this.zoomLevel = source.scaleLevel;
            this.cropType = SquareFitEditorView.getCropType(source);
            this.resultSize = SquareFitEditorView.getResultSize(source);
        }

        public EditorState(Parcel in) {
            super(in);

            // Enums are stored by name, so renaming a constant breaks restoring state saved
            // earlier.
            this.mode = EditMode.valueOf(in.readString());

            // The read order here must match the write order in writeToParcel field for field.
            this.imageRect = ((RectF) in.readParcelable(RectF.class.getClassLoader()));
            this.viewRect = ((RectF) in.readParcelable(RectF.class.getClassLoader()));
            this.rotation = in.readFloat();
            this.zoomLevel = in.readInt();
            this.cropType = CropType.valueOf(in.readString());
            this.resultSize = in.readInt();
        }

        public static EditMode getMode(EditorState state) {
            return state.mode;
        }

        public static RectF getImageRect(EditorState state) {
            return state.imageRect;
        }

        public static RectF getViewRect(EditorState state) {
            return state.viewRect;
        }

        public static float getRotation(EditorState state) {
            return state.rotation;
        }

        public static int getZoomLevel(EditorState state) {
            return state.zoomLevel;
        }

        public static CropType getCropType(EditorState state) {
            return state.cropType;
        }

        public static int getResultSize(EditorState state) {
            return state.resultSize;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeString(this.mode.name());
            out.writeParcelable(this.imageRect, flags);
            out.writeParcelable(this.viewRect, flags);
            out.writeFloat(this.rotation);
            out.writeInt(this.zoomLevel);
            out.writeString(this.cropType.name());
            out.writeInt(this.resultSize);
        }
    }

    public static float getRotation(SquareFitEditorView view) {
        return view.rotation;
    }

    public static ValueAnimator getRotateAnimator(SquareFitEditorView view) {
        return view.rotateAnimator;
    }

    public static ValueAnimator getRectAnimator(SquareFitEditorView view) {
        return view.rectAnimator;
    }

    public static Rect getCropRect(SquareFitEditorView view) {
        return view.cropRect;
    }

    public static RectF getViewRect(SquareFitEditorView view) {
        return view.viewRect;
    }

    public static void refitViewRect(SquareFitEditorView view) {
        view.fitViewRect();
    }

    public static RectF getFitRect(SquareFitEditorView view) {
        return view.fitRect;
    }

    public static ViewTransform getScaleState(SquareFitEditorView view) {
        return view.scaleState;
    }

    public static RotationSnapper getRotationState(SquareFitEditorView view) {
        return view.rotationState;
    }

    public static float getZoom(SquareFitEditorView view) {
        return view.zoom;
    }

    public static EditMode getEditMode(SquareFitEditorView view) {
        return view.editMode;
    }

    public static CropType getCropType(SquareFitEditorView view) {
        return view.cropType;
    }

    public static int getResultSize(SquareFitEditorView view) {
        return view.resultSize;
    }

    public static RectF getImageRect(SquareFitEditorView view) {
        return view.imageRect;
    }

    /**
     * Each static setter stores the value and returns it unchanged.
     */
    public static float setRotation(SquareFitEditorView view, float rotation) {
        view.rotation = rotation;
        return rotation;
    }

    public static boolean setTouchLocked(SquareFitEditorView view, boolean touchLocked) {
        view.touchLocked = touchLocked;
        return touchLocked;
    }

    public static void rotateViewAround(SquareFitEditorView view, float diff, float px, float py) {
        view.rotateAround(diff, px, py);
    }

    public static ValueAnimator setRectAnimator(SquareFitEditorView view, ValueAnimator rectAnimator) {
        view.rectAnimator = rectAnimator;
        return rectAnimator;
    }

    public static boolean setRotationLocked(SquareFitEditorView view, boolean rotationLocked) {
        view.rotationLocked = rotationLocked;
        return rotationLocked;
    }

    public static void zoomViewAt(SquareFitEditorView view, float diff, float px, float py) {
        view.zoomAt(diff, px, py);
    }

    public static ValueAnimator setRotateAnimator(SquareFitEditorView view, ValueAnimator rotateAnimator) {
        view.rotateAnimator = rotateAnimator;
        return rotateAnimator;
    }

    public static float setZoom(SquareFitEditorView view, float zoom) {
        view.zoom = zoom;
        return zoom;
    }

    public static void resetCropState(SquareFitEditorView view) {}

    public void setMode(EditMode mode) {
        this.editMode = mode;
    }

    /**
     * Fits the frame into the view bounds and derives scaleState from the result. If the frame is
     * still taller than the view (for example viewSizeRect height 1000 against viewRect height
     * 1250), both scales become 0.8; otherwise they are 1. Translation is always reset to 0.
     */
    public final void fitViewRect() {
        GeometryUtils.fitInto(viewRect, viewSizeRect, GeometryUtils.Align.CENTER);
        if (viewRect.height() > viewSizeRect.height()) {
            float scale = viewSizeRect.height() / viewRect.height();
            scaleState.scaleX = scale;
            scaleState.scaleY = scale;
        } else {
            scaleState.scaleX = 1.0F;
            scaleState.scaleY = 1.0F;
        }
        scaleState.translateX = 0.0F;
        scaleState.translateY = 0.0F;
    }

    /**
     * Requires sourceBitmap to be set. imageRect gets a starting layout only while it is empty and
     * the target has a width. fitRect is rebuilt from the source size on every call.
     */
    private void setImageRect(RectF target) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        if (imageRect.isEmpty() && target.width() != 0.0F) {
            imageRect.set(0.0F, 0.0F, width, height);
            GeometryUtils.fitInto(imageRect, target, GeometryUtils.Align.CENTER);
        }
        if (fitRect == null) {
            fitRect = new RectF();
        }
        fitRect.set(0.0F, 0.0F, width, height);
        GeometryUtils.fitInto(fitRect, target, GeometryUtils.Align.CENTER);
    }

    public void setImage(Bitmap bitmap) {
        sourceBitmap = bitmap;
        if (bitmap != null) {
            // The output side is the longer source side, capped so that a square of that side
            // stays within AppConfig's pixel limit. For example, a 4000x3000 image under a
            // 9,000,000 pixel limit gets a result size of 3000.
            this.resultSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
            int size = this.resultSize;
            if (size * size > AppConfig.limits.maxImagePixels()) {
                this.resultSize = (int) Math.sqrt(AppConfig.limits.maxImagePixels());
            }
            // The preview made here is what hasPreview checks, so touch handling and drawing wait
            // for it.
            previewBitmap = BitmapUtils.scaleDown(bitmap, 2048);
            if (getWidth() > 0 && getHeight() > 0) {
                viewSizeRect = new RectF(0.0F, 0.0F, getWidth(), getHeight());
            }
        }
    }

    public void setBackgroundImage(Bitmap bitmap) {
        this.backgroundBitmap = bitmap;
    }

    /**
     * Takes a centered square of the bitmap's shorter side. For a 1200x800 bitmap, min is 800 and
     * the rect is (200, 0, 1000, 800).
     */
    private void setBgCenterCropRect(Bitmap bitmap) {
        int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
        cropRect.set((bitmap.getWidth() - min) / 2, (bitmap.getHeight() - min) / 2, (bitmap.getWidth() + min) / 2,
                (bitmap.getHeight() + min) / 2);
    }

    public void recyclePreview() {
        Bitmap preview = previewBitmap;
        // Recycles only when the preview is a separate object, so sourceBitmap is never recycled
        // by this method.
        if (preview != sourceBitmap && preview != null && !preview.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }

    public Bitmap getBackgroundImageForTransition() {
        // Bitmap.createBitmap rejects a zero width or height, so viewRect must be non-empty before
        // this call.
        Bitmap bitmap = Bitmap.createBitmap((int) viewRect.width(), (int) viewRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts drawing so the frame's top-left corner lands at the bitmap origin.
        canvas.translate(-viewRect.left, -viewRect.top);
        drawBackground(canvas);
        return bitmap;
    }

    public void setBlurredImage(Bitmap bitmap) {
        this.blurredBitmap = bitmap;
    }

    public void setBlurMode(boolean blurMode) {
        this.blurMode = blurMode;
    }

    public Bitmap getBlurredImage() {
        return blurredBitmap;
    }

    public Bitmap getPreviewImage() {
        return previewBitmap;
    }

    /**
     * Renders the frame at output resolution from sourceBitmap. The preview is recycled first, so
     * afterwards hasPreview is false, onDraw paints nothing and touches are not handled.
     */
    public Bitmap getResultBitmap() {
        float maxSide = Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        double sqrt;
        // Scale the result so it keeps about as many pixels as the (limited) source image
        if (maxSide <= 2896.0F) {
            int width = sourceBitmap.getWidth();
            float pixels = sourceBitmap.getHeight() * width;
            // Example: a 2000x1500 source (3,000,000 px) over a 1000x750 frame (750,000 px) gives
            // sqrt(4) = 2, so the output is 2000x1500.
            sqrt = Math.sqrt(pixels / (viewRect.width() * viewRect.height()));
        } else {
            float width = sourceBitmap.getWidth();
            // Larger sources are counted as if shrunk until their longer side is 2896. A 5792x4344
            // source has downscale 2 and counts as 2896x2172 pixels.
            float downscale = maxSide / 2896.0F;
            float pixels = sourceBitmap.getHeight() / downscale * (width / downscale);
            sqrt = Math.sqrt(pixels / (viewRect.width() * viewRect.height()));
        }
        float scale = (float) sqrt;
        recyclePreview();
        // Anti-aliasing is turned off at multiples of 90 degrees, where the image edges stay
        // axis-aligned.
        paint.setAntiAlias(rotation % 90.0F != 0.0F);
        Bitmap bitmap = Bitmap.createBitmap((int) ((int) viewRect.width() * scale), (int) ((int) viewRect.height() * scale),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect rect = new Rect(0, 0, (int) ((int) viewRect.width() * scale), (int) ((int) viewRect.height() * scale));
        if (blurMode) {
            // The chosen background is stretched over the whole output, mirroring drawBackground.
            // The bitmap it uses must be non-null here.
            canvas.drawBitmap(blurredBitmap, cropRect, rect, paint);
        } else {
            canvas.drawBitmap(backgroundBitmap, cropRect, rect, paint);
        }
        canvas.save();
        // Rotates around the image center after it has been moved into output space: offset by the
        // frame origin, then scaled.
        canvas.rotate(rotation, (imageRect.centerX() - viewRect.left) * scale, (imageRect.centerY() - viewRect.top) * scale);
        // imageRect is overwritten in place with output-space coordinates, so the on-screen layout
        // values are replaced by this call.
        imageRect.set((imageRect.left - viewRect.left) * scale, (imageRect.top - viewRect.top) * scale,
                (imageRect.right - viewRect.left) * scale, (imageRect.bottom - viewRect.top) * scale);
        canvas.drawBitmap(sourceBitmap, null, imageRect, paint);
        canvas.restore();
        return bitmap;
    }

    public int getResultBitmapSize() {
        return resultSize;
    }

    public void setInitialScale(float initialScale) {
        this.initialScale = initialScale;
    }

    /**
     * Maps rotation in (-180, 180] onto 0..360. For example, -45 gives 135.
     */
    public int getRotateProgress() {
        return Math.round(rotation + 180.0F);
    }

    /**
     * Expresses the image size on a 0..100 scale between a third of and three times the frame
     * width, the range zoomAt enforces. With a frame 1000 wide, max 1000 and imageRect as wide as
     * fitRect, step is about 0.0267 and the result is round(37.5) = 38. An empty image returns 50.
     */
    public int getScaleProgress() {
        float max = Math.max(imageRect.width(), imageRect.height());
        if (max == 0.0F) {
            return 50;
        }
        float step = (viewRect.width() * 3.0F / max - viewRect.width() / (max * 3.0F)) / 100.0F;
        return Math.round(imageRect.width() / fitRect.width() / step);
    }

    /**
     * Brings the image back to fitRect and an angle of 0, either animated or at once.
     */
    public void restoreFit(boolean animation) {
        if (animation) {
            float distance = GeometryUtils.rectDistance(imageRect, fitRect);
            // Duration is the smaller of 4 ms per degree and half the rect distance, with a floor
            // of 200 ms. At 90 degrees and a distance of 1000 this gives min(360, 500) = 360 ms.
            long duration = (long) Math.max(200.0F, Math.min(Math.abs(rotation % 360.0F) * 4.0F, distance / 2.0F));
            // Each animator starts only if none is stored and its lock is off, so repeated calls
            // while one is running add nothing.
            if (rotateAnimator == null && !this.rotationLocked) {
                rotateAnimator = ValueAnimator.ofFloat(rotation, 0.0F);
                rotateAnimator.addUpdateListener(new RotateResetUpdateListener(this));
                rotateAnimator.addListener(new RotateResetEndListener(this));
                rotateAnimator.setDuration(duration);
                rotateAnimator.start();
            }
            if (rectAnimator == null && !touchLocked) {
                // Animates from imageRect to fitRect. The update listener receives this view to
                // apply each value.
                rectAnimator = ValueAnimator.ofObject(new RectFEvaluator(), imageRect, fitRect);
                rectAnimator.addUpdateListener(new RectResetUpdateListener(this));
                rectAnimator.addListener(new RectResetEndListener(this));
                rectAnimator.setDuration(duration);
                rectAnimator.start();
            }
        } else {
            // Rotating by the negative angle around the image's own center leaves its position
            // unchanged and sends the change through the snapping logic in rotateAround.
            rotateAround(-rotation, imageRect.centerX(), imageRect.centerY());
            imageRect.set(fitRect);
            invalidate();
        }
    }

    /**
     * Scales imageRect around (px, py) and multiplies zoom by the factor actually used, which may
     * be clamped.
     */
    public final void zoomAt(float diff, float px, float py) {
        float max = Math.max(imageRect.width(), imageRect.height());
        // Keep the image between a third of and three times the view width
        if (diff > 1.0F) {
            if (diff * max / viewRect.width() > 3.0F) {
                if (!(max < viewRect.width() * 3.0F)) {
                    diff = 1.0F;
                } else {
                    // Growing is capped at three times the frame width. With a frame 1000 wide,
                    // max 2500 and diff 1.5, 3.75 exceeds 3, so diff becomes 3000 / 2500 = 1.2. If
                    // the image is already at the cap, diff becomes 1.
                    diff = viewRect.width() * 3.0F / max;
                }
            }
        } else if (viewRect.width() / (diff * max) > 3.0F) {
            // Shrinking is floored at a third of the frame width. With a frame 1000 wide, max 500
            // and diff 0.5, 1000 / 250 = 4 exceeds 3; max becomes 1500, so diff = 1000 / 1500,
            // which is about 0.667, and the image ends at 333, a third of the width.
            max *= 3.0F;
            if (!(max > viewRect.width())) {
                diff = 1.0F;
            } else {
                diff = viewRect.width() / max;
            }
        }
        zoom *= diff;
        GeometryUtils.scaleAround(imageRect, px, py, diff);
        invalidate();
    }

    public final boolean hasPreview() {
        Bitmap preview = previewBitmap;
        return preview != null && !preview.isRecycled();
    }

    /**
     * Moves imageRect, but never lets its center pass limitRect, which is built from the image's
     * rotated bounds.
     */
    public void panImage(float diffX, float diffY) {
        RectF limit = this.limitRect;
        GeometryUtils.rotatedBounds(imageRect, rotatedRect, rotation);
        // The image center may move up to half its rotated size past the view edges, inset by 10px
        limit.left = viewRect.left + 10.0F - rotatedRect.width() / 2.0F;
        float right = viewRect.right - 10.0F;
        limit.right = rotatedRect.width() / 2.0F + right;
        limit.top = viewRect.top + 10.0F - rotatedRect.height() / 2.0F;
        float bottom = viewRect.bottom - 10.0F;
        limit.bottom = rotatedRect.height() / 2.0F + bottom;
        if (diffX > 0.0F) {
            // Shortens the step to the distance left before the limit. With the center at 1000 and
            // diffX 300 against a right limit of 1190, the factor is 190 / 300, so the image moves
            // 190.
            diffX *= Math.min(1.0F, (limitRect.right - imageRect.centerX()) / diffX);
        } else if (diffX < 0.0F) {
            diffX *= Math.min(1.0F, (limitRect.left - imageRect.centerX()) / diffX);
        }
        if (diffY > 0.0F) {
            diffY *= Math.min(1.0F, (limitRect.bottom - imageRect.centerY()) / diffY);
        } else if (diffY < 0.0F) {
            diffY *= Math.min(1.0F, (limitRect.top - imageRect.centerY()) / diffY);
        }
        imageRect.offset(diffX, diffY);
        invalidate();
    }

    /**
     * Rotates the image center around the pivot, then updates the angle through the snapper. The
     * center is rotated even when the angle change is held back by the dead zone below.
     */
    public final void rotateAround(float diff, float px, float py) {
        this.mappedCenter[0] = imageRect.centerX();
        this.mappedCenter[1] = imageRect.centerY();
        GeometryUtils.sharedMatrix.setRotate(diff, px, py);
        GeometryUtils.sharedMatrix.mapPoints(mappedCenter);
        GeometryUtils.moveCenterTo(imageRect, mappedCenter[0], mappedCenter[1]);
        RotationSnapper snapper = this.rotationState;
        float angle = this.rotation;
        RotationSnapper.Listener listener = this.rotationListener;
        snapper.accumulated += diff;
        // Until accumulated turning passes releaseAngle, the angle does not change. Once it does,
        // accumulated is set to 1000, so later steps in the same pinch pass straight through.
        if (Math.abs(snapper.accumulated) > snapper.releaseAngle) {
            snapper.accumulated = 1000.0F;
            angle += diff;
        }
        // Normalize to (-180, 180]
        float normalized = angle % 360.0F;
        if (Math.abs(normalized) > 180.0F) {
            // Example: 270 becomes 270 - 360 = -90, and -200 becomes -200 + 360 = 160.
            normalized -= 360.0F * normalized / Math.abs(normalized);
        }
        float offset = snapper.distanceToSnap(normalized);
        // An offset of at least snapAngle from the snap point marks the snapper as released.
        if (Math.abs(offset) >= snapper.snapAngle) {
            snapper.released = true;
        }
        if (normalized != snapper.snap(normalized)) {
            // A snapped angle locks again: released is cleared, and accumulated restarts at half
            // of releaseAngle with the sign of the offset, so turning must go past the dead zone
            // again to leave the snap.
            normalized = snapper.snap(normalized);
            snapper.released = false;
            float half = snapper.releaseAngle / 2.0F;
            snapper.accumulated = Math.abs(offset) * half / offset;
        }
        // The listener was built around this view in the constructor, so this stores the new angle
        // on this view.
        setRotation(((RotationSnapHandler) listener).view, normalized);
        invalidate();
    }

    public final void drawBackground(Canvas canvas) {
        // The blurred bitmap wins when blur mode is on and it exists; otherwise the plain
        // background is used. Nothing is drawn when neither is set.
        if (blurMode) {
            Bitmap blurred = this.blurredBitmap;
            if (blurred != null) {
                canvas.drawBitmap(blurred, cropRect, viewRect, paint);
                return;
            }
        }
        Bitmap background = this.backgroundBitmap;
        if (background != null) {
            canvas.drawBitmap(background, cropRect, viewRect, paint);
        }
    }

    /**
     * Maps preview pixels to window coordinates: scale to imageRect's size, rotate around its
     * center, move to its top-left corner, then offset by the view's position in the window.
     * previewBitmap must still exist when this is called.
     */
    public Matrix getTransformMatrixForOverlayTransition() {
        int[] location = new int[2];
        getLocationInWindow(location);
        Matrix matrix = new Matrix();
        matrix.setScale(imageRect.width() / previewBitmap.getWidth(), imageRect.height() / previewBitmap.getHeight());
        matrix.postRotate(rotation, imageRect.width() / 2.0F, imageRect.height() / 2.0F);
        matrix.postTranslate(imageRect.left, imageRect.top);
        matrix.postTranslate(location[0], location[1]);
        return matrix;
    }

    /**
     * Does nothing, and leaves cropType unchanged, until both sourceBitmap and backgroundBitmap
     * are set.
     */
    public void applyCropType(CropType cropType, boolean animated, boolean restoreFit) {
        if (sourceBitmap != null && backgroundBitmap != null) {
            this.cropType = cropType;
            // Frame sides: height and width in portrait (orientation 1), swapped otherwise
            int frameHeight;
            float width;
            // Orientation 1 is Configuration.ORIENTATION_PORTRAIT.
            if (getContext().getResources().getConfiguration().orientation == 1) {
                frameHeight = (int) viewSizeRect.height();
                width = viewSizeRect.width();
            } else {
                frameHeight = (int) viewSizeRect.width();
                width = viewSizeRect.height();
            }
            int frameWidth = (int) width;
            int bgHeight = backgroundBitmap.getHeight();
            int bgWidth = backgroundBitmap.getWidth();
            Rect rect = new Rect();
            RectF target = new RectF();
            int ordinal = cropType.ordinal();
            if (ordinal == 0) {
                // square
                this.aspectRatio = 1.0F;
                if (bgWidth >= bgHeight) {
                    // Example: a 1600x900 background gives the centered square (350, 0, 1250,
                    // 900).
                    rect.set((bgWidth - bgHeight) / 2, 0, (bgWidth + bgHeight) / 2, bgHeight);
                } else {
                    rect.set(0, (bgHeight - bgWidth) / 2, bgWidth, (bgHeight + bgWidth) / 2);
                }
            } else if (ordinal == 1) {
                // 3:4
                this.aspectRatio = 1.3333334F;
                int scaledHeight;
                // Example: a 900x1600 background has scaledHeight 1200 <= 1600, giving (0, 200,
                // 900, 1400). A 1600x900 background uses the other branch with scaledWidth 675,
                // giving (462, 0, 1137, 900).
                if (bgWidth < bgHeight && (scaledHeight = bgWidth * 4 / 3) <= bgHeight) {
                    rect.set(0, (bgHeight - scaledHeight) / 2, bgWidth, (scaledHeight + bgHeight) / 2);
                } else {
                    int scaledWidth = bgHeight * 3 / 4;
                    rect.set((bgWidth - scaledWidth) / 2, 0, (bgWidth + scaledWidth) / 2, bgHeight);
                }
            } else if (ordinal == 2) {
                // fill the frame
                this.aspectRatio = (float) frameHeight / frameWidth;
                // A portrait background that is tall enough for the ratio is trimmed top and
                // bottom; any other background is trimmed at the sides.
                if (bgWidth < bgHeight && !(this.aspectRatio * bgWidth > bgHeight)) {
                    rect.set(0, (int) ((bgHeight - this.aspectRatio * bgWidth) / 2.0F), bgWidth,
                            (int) (this.aspectRatio * bgWidth + bgHeight) / 2);
                } else {
                    rect.set((int) ((bgWidth - bgHeight / this.aspectRatio) / 2.0F), 0,
                            (int) (bgHeight / this.aspectRatio + bgWidth) / 2, bgHeight);
                }
            } else if (ordinal == 3) {
                // background's own proportions
                this.aspectRatio = (float) bgHeight / bgWidth;
                rect.set(0, 0, bgWidth, bgHeight);
            }
            float targetWidth = frameWidth;
            // The frame always takes the full frame width, and its height follows the ratio. A
            // width of 1080 at a ratio of 4/3 gives a height of 1440.
            target.set(0.0F, 0.0F, targetWidth, (int) (this.aspectRatio * targetWidth));
            // Only the first layout, while imageRect is still empty, centers the target in the
            // view and sets up imageRect and fitRect. Later calls leave target at the origin.
            if (imageRect.width() == 0.0F && target.width() != 0.0F) {
                GeometryUtils.fitInto(target, viewSizeRect, GeometryUtils.Align.CENTER);
                setImageRect(target);
            }
            if (animated) {
                AnimatorSet set = new AnimatorSet();
                // The crop rect and the frame animate together over the platform's default
                // activity duration. Copies are passed so the animators do not share the live
                // rects.
                ValueAnimator animator = ValueAnimator.ofObject(new RectFEvaluator(), new RectF(cropRect), new RectF(rect));
                animator.setDuration(getContext().getResources().getInteger(R.integer.abc_config_activityDefaultDur));
                animator.addUpdateListener(new CropRectUpdateListener(this));
                ValueAnimator animator2 = ValueAnimator.ofObject(new RectFEvaluator(), new RectF(viewRect), target);
                animator2.setDuration(getContext().getResources()
                        .getInteger(R.integer.abc_config_activityDefaultDur));
                animator2.addUpdateListener(new ViewRectUpdateListener(this));
                set.playTogether(animator, animator2);
                // The transition listener gets restoreFit and handles the end of both animations.
                set.addListener(new CropTransitionListener(this, restoreFit));
                set.start();
            } else {
                // New objects replace viewRect and cropRect, so references taken before this call
                // keep the old values.
                viewRect = new RectF(target.left, target.top, target.right, target.bottom);
                cropRect = new Rect(rect);
                fitViewRect();
                // fitRect is recomputed against the new frame before any reset, because restoreFit
                // moves imageRect to it.
                fitRect.set(0.0F, 0.0F, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                GeometryUtils.fitInto(fitRect, viewRect, GeometryUtils.Align.CENTER);
                if (restoreFit || cropType == CropType.ORIGIN_SIZE) {
                    restoreFit(false);
                }
                invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed only while no lock is set and a live preview exists. Otherwise
        // false is returned and the event goes elsewhere.
        if (!rotationLocked && !touchLocked && hasPreview()) {
            gestureHandler.onTouchEvent(event);
            return true;
        }
        return false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float width = w;
        float height = h;
        viewSizeRect = new RectF(0.0F, 0.0F, width, height);
        if (viewSizeRect.width() != 0.0F && viewSizeRect.height() != 0.0F) {
            viewSizeRect.set(0.0F, 0.0F, width, height);
        }
        // Every size change redoes the layout without animation and with a reset to fit.
        applyCropType(cropType, false, true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasPreview()) {
            canvas.clipRect(viewRect);
            float scale = initialScale;
            // A pending initial scale is applied once, around the image center, and then cleared
            // to the -1 marker.
            if (scale != -1.0F) {
                zoomAt(scale, imageRect.centerX(), imageRect.centerY());
                initialScale = -1.0F;
            }
            if (checkerPaint != null) {
                canvas.save();
                // Under the inverse of scaleState, the rect sized by scaleState spans viewRect's
                // width and height, starting from the canvas origin.
                canvas.scale(1.0F / scaleState.scaleX, 1.0F / scaleState.scaleY);
                canvas.drawRect(0.0F, 0.0F, viewRect.width() * scaleState.scaleX, viewRect.height() * scaleState.scaleY,
                        checkerPaint);
                canvas.restore();
            }
            drawBackground(canvas);
            canvas.save();
            // The preview is drawn rotated around its own center, matching getResultBitmap.
            canvas.rotate(rotation, imageRect.centerX(), imageRect.centerY());
            paint.setAntiAlias(rotation % 90.0F != 0.0F);
            if (hasPreview()) {
                canvas.save();
                canvas.drawBitmap(previewBitmap, null, imageRect, paint);
                canvas.restore();
            }
            canvas.restore();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState. Any other Parcelable throws
        // ClassCastException.
        EditorState editorState = (EditorState) state;
        super.onRestoreInstanceState(editorState.getSuperState());
        editMode = EditorState.getMode(editorState);
        imageRect = EditorState.getImageRect(editorState);
        viewRect = EditorState.getViewRect(editorState);
        rotation = EditorState.getRotation(editorState);
        scaleLevel = EditorState.getZoomLevel(editorState);
        cropType = EditorState.getCropType(editorState);
        resultSize = EditorState.getResultSize(editorState);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return new EditorState(super.onSaveInstanceState(), this);
    }

    public void setTransformationListener(TransformationListener transformationListener) {}
}
