/*
 * Renders a photo-editing canvas: a background bitmap under the camera matrix of an
 * OverlayManager, time-filtered sticker overlays on top, snap guidelines, an optional color-picker
 * thumb and a checkerboard behind transparent pixels. setEditorState must run before drawing or
 * touch handling, since onDraw and onTouchEvent read the OverlayManager it stores; it also builds
 * the pinch-zoom gesture chain and the background color filter. Touches go first to the color
 * picker when active, then to the active overlay, then to the topmost overlay under the finger,
 * and finally to the camera gesture dispatcher, whose inner TransformGestureListener zooms the
 * shared FitTransform.
 */
package com.solsavex.addtext.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.studio.app.R;
import photo.adjust.AdjustState;
import photo.adjust.ColorAdjust;
import photo.adjust.EditState;
import com.studio.app.color.ColorMatrixUtils;
import app.ui.colorpicker.ExtendedSelectionListener;
import app.geometry.FitTransform;
import app.geometry.PointMapper;
import app.geometry.SnapHelper;
import app.geometry.TransformBase;
import app.overlay.text.Sticker;
import app.rotate.TransformTool;
import app.editor.ProjectEditor;
import app.editor.overlay.AlignmentGuides;
import app.editor.overlay.ContentItem;
import app.editor.overlay.OverlayManager;
import app.editor.overlay.PixelSampler;
import app.gesture.DragDetector;
import app.gesture.GestureDispatcher;
import app.gesture.MultiTouchPanDetector;
import app.util.GeometryUtils;
import app.util.PointUtils;
import app.colorpicker.ColorPickerThumb;

import java.util.ArrayList;

public class EditorView extends View {
    public Paint bgBitmapPaint;
    public GestureDispatcher gestureOverlay;
    public ExtendedSelectionListener bitmapCallback;
    public ColorPickerThumb gestureHandler;
    /**
     * While true the view is in color-picker mode: onDraw draws gestureHandler and touches move
     * that thumb instead of reaching overlays; clearCachedBitmap turns the mode off.
     */
    public boolean bitmapActive;
    public boolean blockCameraScale;
    /**
     * Only overlays whose timeRange contains this value are drawn and hit-tested.
     */
    public long presentationTime;
    public OverlayManager editorState;
    /**
     * Set for the length of a two-finger pan so overlays stop receiving touches while camera
     * gestures keep running.
     */
    public boolean disableOverlayTouch = false;
    public Paint checkerboardPaint;
    public Paint clearPaint;
    public final android.graphics.Rect clipRect = new android.graphics.Rect();
    public Bitmap cachedBitmap;
    /**
     * Read in setEditorState to decide whether the camera gesture chain is built; starts true only
     * on API levels above 23.
     */
    public boolean cameraScaleEnabled = Build.VERSION.SDK_INT > 23;
    /**
     * Rearmed on ACTION_UP or ACTION_CANCEL, so the listener check in onTouchEvent runs once per
     * touch sequence on the active overlay.
     */
    public boolean touchRegistered = true;

    public EditorView(Context context) {
        this(context, null);
    }

    public EditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The picker thumb draws the ic_target vector and samples pixels from this view through a
     * PixelSampler.
     */
    public EditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        VectorDrawableCompat color_vector = VectorDrawableCompat.create(getResources(), R.drawable.ic_target, null);
        gestureHandler = new ColorPickerThumb(color_vector ,new PixelSampler(this));
    }

    /**
     * Built once on first use. DST_ATOP keeps pixels already drawn and lets the repeating tile
     * show only where they are transparent, which is why onDraw draws it last.
     */
    private Paint getCheckerboardPaint() {
        if (checkerboardPaint == null) {
            checkerboardPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            checkerboardPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            Bitmap checkersDrawable = BitmapFactory.decodeResource(getResources(),
                    R.drawable.tile_checkers);
            checkerboardPaint.setShader(new BitmapShader(checkersDrawable, Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT));
        }
        return checkerboardPaint;
    }

    /**
     * CLEAR mode zeroes the covered pixels whatever the paint color, erasing the background area
     * before the bitmap goes on top.
     */
    private Paint getClearPaint() {
        if (clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setColor(0x00000000);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return clearPaint;
    }

    /**
     * Leaves color-picker mode and recycles the cached bitmap, then requests a redraw so the thumb
     * disappears.
     */
    public void clearCachedBitmap() {
        if (!bitmapActive) {
            return; // assume all cleared already
        }
        bitmapActive = false;
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        invalidate();
    }

    /**
     * Draws overlays in list order, so later ones land on top; each element gets the list of
     * elements already drawn this frame before it is added to that list.
     */
    public void drawItems(Canvas canvas){
        ArrayList<Sticker> drawnElements = new ArrayList<>();
        for (Sticker element : editorState.overlays){
            if (element.timeRange.contains(presentationTime)){
                element.drawFrame(canvas, drawnElements, presentationTime);
                drawnElements.add(element);
                // draw guidelines
                if (element.selected && !element.isPlaying()){
                    // Guidelines appear only for the selected element while it is not playing. A
                    // snap flag set elsewhere stamps the time and is cleared, and the line then
                    // stays for 200 ms (200,000,000 ns) because each drawn frame calls invalidate;
                    // e.g. a snap at time t is still drawn at t+150 ms and gone on the first frame
                    // after t+200 ms.
                    if (SnapHelper.elementSnapStartedX || (System.nanoTime() - SnapHelper.snapTimeX < 200000000)){
                        // Both axes map the element's layer center into SnapHelper.targetPoint;
                        // its x places the vertical line and its y the horizontal one.
                        PointMapper.mapLayerCenter(element.transform.parent, SnapHelper.targetPoint);
                        canvas.drawLine(SnapHelper.targetPoint[0], 0, SnapHelper.targetPoint[0], canvas.getHeight(), SnapHelper.guidePaint);
                        if (SnapHelper.elementSnapStartedX){
                            SnapHelper.snapTimeX = System.nanoTime();
                        }
                        SnapHelper.elementSnapStartedX = false;
                        invalidate();
                    }
                    if (SnapHelper.elementSnapStartedY || (System.nanoTime() - SnapHelper.snapTimeY < 200000000)){
                        PointMapper.mapLayerCenter(element.transform.parent, SnapHelper.targetPoint);
                        canvas.drawLine(0, SnapHelper.targetPoint[1], canvas.getWidth(), SnapHelper.targetPoint[1], SnapHelper.guidePaint);
                        if (SnapHelper.elementSnapStartedY){
                            SnapHelper.snapTimeY = System.nanoTime();
                        }
                        SnapHelper.elementSnapStartedY = false;
                        invalidate();
                    }
                }
            }
        }
    }

    public Paint getBgBitmapPaint() {
        return bgBitmapPaint;
    }

    public OverlayManager getEditorState() {
        return editorState;
    }

    @Override
    public boolean hasOverlappingRendering() {
        return super.hasOverlappingRendering();
    }

    public ArrayList<Sticker> getLastDrawnItems() {
        return null;
    }

    /**
     * Draw order matters: background under the camera matrix, center guidelines, alignment guides,
     * overlays, the picker thumb, and last the checkerboard, which relies on DST_ATOP to fill only
     * transparent pixels.
     */
    @Override
    public void onDraw(Canvas canvas) {
        boolean isPreview = isInEditMode();
        if (isPreview) return; // draw nothing in edit mode

        Bitmap bgBitmap = null;
        if (editorState.parentScreen != null) {
            editorState.parentScreen.ensureLoaded();
            bgBitmap = editorState.parentScreen.bitmap;
        }

        // With no background, a transparent square as wide as the display's shorter side becomes
        // the parent screen and the state is resized to it; editorState.host must be a
        // ProjectEditor here. bgBitmap stays null, so no background is drawn in this pass.
        if (bgBitmap == null) {
            // create transparent bitmap (clear actually)
            Display display = ((ProjectEditor) editorState.host).activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics ();
            display.getMetrics(outMetrics);
            int edit = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
            Bitmap placeholderBitmap = Bitmap.createBitmap(edit, edit, Bitmap.Config.ARGB_8888);
            Canvas bitmapcanvas = new Canvas(placeholderBitmap);
            bitmapcanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            ContentItem.Content content = new ContentItem.Content(ContentItem.ContentType.COLOR);
            content.index = 0;
            ContentItem contentItem = new ContentItem();
            contentItem.bitmap = placeholderBitmap;
            editorState.parentScreen = contentItem;

            int placeholderWidth = contentItem.getWidth();
            editorState.parentScreen.ensureLoaded();
            Bitmap loadedBitmap = editorState.parentScreen.bitmap;
            editorState.resize(placeholderWidth, loadedBitmap == null ? 0 : loadedBitmap.getHeight());
        }

        if (bgBitmap != null){
            canvas.save();
            canvas.concat(editorState.cameraState.matrix);

            // A null cachedState counts as true, both here and for the checkerboard at the end.
            boolean mustClear = editorState.cachedState == null || editorState.cachedState.booleanValue();
            if (mustClear) {
                canvas.drawRect( 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), getClearPaint());
            }
            // bgBitmapPaint is null when setEditorState found no color adjustments, so the bitmap
            // is then drawn unfiltered.
            canvas.drawBitmap(bgBitmap, 0, 0, bgBitmapPaint);

            // Restored before the guidelines so they are drawn in view coordinates, through the
            // view's center rather than the image's.
            canvas.restore();

            // draw guidelines
            if (SnapHelper.viewSnapStartedX || (System.nanoTime() - SnapHelper.lastSnapTimeX < 200000000)){
                // Same 200 ms hold as in drawItems, tracked with separate lastSnapTime fields for
                // snaps to the view center.
                canvas.drawLine(canvas.getWidth()/2, 0, canvas.getWidth()/2, canvas.getHeight(), SnapHelper.guidePaint);
                if (SnapHelper.viewSnapStartedX){
                    SnapHelper.lastSnapTimeX = System.nanoTime();
                }
                SnapHelper.viewSnapStartedX = false;
                invalidate();
            }
            if (SnapHelper.viewSnapStartedY || (System.nanoTime() - SnapHelper.lastSnapTimeY < 200000000)){
                canvas.drawLine(0, canvas.getHeight()/2, canvas.getWidth(), canvas.getHeight()/2, SnapHelper.guidePaint);
                if (SnapHelper.viewSnapStartedY){
                    SnapHelper.lastSnapTimeY = System.nanoTime();
                }
                SnapHelper.viewSnapStartedY = false;
                invalidate();
            }
            AlignmentGuides.drawGuides(this, canvas);
        }
        drawItems(canvas);

        if (bitmapActive){
            gestureHandler.draw(canvas);
        }

        if (editorState.cachedState == null || editorState.cachedState.booleanValue()) {
            canvas.getClipBounds(clipRect);
            canvas.drawRect(clipRect, getCheckerboardPaint());
        }

    }

    @Override
    public void onSizeChanged(int width, int height, int prevWidth, int prevHeight) {
        super.onSizeChanged(width, height, prevWidth, prevHeight);
        if (editorState != null) {
            FitTransform cameraState = editorState.cameraState;
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            // keep the user's zoom/pan relative to the fitted position
            Matrix prevInverse = null;
            // A degenerate or still-fitted camera is just refitted. Otherwise the user's zoom and
            // pan are captured as inverse(fitMatrix) × matrix before fit() replaces the fitted
            // transform.
            if (!cameraState.isDegenerate() && !cameraState.isFitted()) {
                prevInverse = new Matrix();
                cameraState.fitMatrix.invert(prevInverse);
                prevInverse.preConcat(cameraState.matrix);
            }
            // The camera's image size is set to the view size, not to the background bitmap size.
            cameraState.imageWidth = viewWidth;
            cameraState.imageHeight = viewHeight;
            cameraState.fit(TransformBase.Anchor.CENTER);
            if (prevInverse != null) {
                // Reapplies the captured user transform on top of the new fit, so a 2x user zoom
                // is put back over the refitted matrix; syncScale then runs on the combined
                // matrix.
                cameraState.matrix.preConcat(prevInverse);
                cameraState.syncScale();
            }
        }
    }

    /**
     * Returns false only when the view is disabled; every other path consumes the event. Paths
     * that return early for an active or newly hit overlay skip the camera gesture dispatcher, so
     * a finger on a sticker does not pan the canvas.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (!isEnabled()) return false;

        if (!disableOverlayTouch) {

            final float x = ev.getX();
            final float y = ev.getY();

            if (bitmapActive){

                // In picker mode ACTION_UP hands the sampled color to bitmapCallback and leaves
                // the mode, and other actions move the thumb; the event then still falls through
                // to the camera gestures.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP){
                    bitmapCallback.onItemSelected(this.gestureHandler.color);
                    clearCachedBitmap();
                } else {
                    this.gestureHandler.onTouch(ev.getActionMasked(), x, y);
                }

            } else {

                boolean activeTouched = false;
                Sticker activeOverlay = editorState.activeOverlay;
                if (activeOverlay != null && activeOverlay.timeRange.contains(presentationTime)) {
                    // The hit test depends on the current renderer: the default renderer also
                    // counts anything findActionAt finds, the cached TransformTool also counts a
                    // touch near a corner handle, and any other renderer counts the overlay body
                    // only.
                    if (activeOverlay.selected && activeOverlay.renderer == activeOverlay.defaultRenderer && activeOverlay.defaultRenderer != null) {
                        activeTouched = activeOverlay.containsPoint(x, y) || activeOverlay.defaultRenderer.findActionAt(x, y) != null;
                    } else if (activeOverlay.selected && activeOverlay.renderer == activeOverlay.cachedRenderer && activeOverlay.cachedRenderer != null) {
                        if (activeOverlay.containsPoint(x, y)) {
                            activeTouched = true;
                        } else {
                            // hit test against the corner nearest to the touch point
                            TransformTool cornerTool = activeOverlay.cachedRenderer;
                            float[] touchPoint = cornerTool.touchPoint;
                            touchPoint[0] = x;
                            touchPoint[1] = y;
                            // The touch is mapped into the parent's local coordinates before its
                            // distance to each of the four handles is measured.
                            cornerTool.target.transform.parent.mapToLocal(touchPoint);
                            cornerTool.distances[0] = GeometryUtils.distance(touchPoint[0], touchPoint[1], cornerTool.handleTopLeft[0], cornerTool.handleTopLeft[1]);
                            cornerTool.distances[1] = GeometryUtils.distance(touchPoint[0], touchPoint[1], cornerTool.handleTopRight[0], cornerTool.handleTopRight[1]);
                            cornerTool.distances[2] = GeometryUtils.distance(touchPoint[0], touchPoint[1], cornerTool.handleBottomRight[0], cornerTool.handleBottomRight[1]);
                            cornerTool.distances[3] = GeometryUtils.distance(touchPoint[0], touchPoint[1], cornerTool.handleBottomLeft[0], cornerTool.handleBottomLeft[1]);
                            int nearest = 0;
                            for (int i = 1; i < 4; i++) {
                                if (cornerTool.distances[i] < cornerTool.distances[nearest]) {
                                    nearest = i;
                                }
                            }
                            // The nearest distance is local, so multiplying by the parent's scaleX
                            // turns it into a view-sized value to compare with touchThreshold;
                            // e.g. 10 local units at scaleX 2 count as 20.
                            activeTouched = cornerTool.distances[nearest] * cornerTool.target.transform.parent.scaleX < cornerTool.touchThreshold;
                        }
                    } else {
                        activeTouched = activeOverlay.containsPoint(x, y);
                    }
                    // A dirty renderer keeps receiving events even when the finger is outside the
                    // overlay; a hidden overlay still consumes the event but does not forward it.
                    if (activeTouched || activeOverlay.renderer.dirty) {
                        if (!activeOverlay.hidden) {
                            activeOverlay.renderer.onTouch(ev);
                        }
                        invalidate();
                        // The first event of each touch sequence requires editorState.listener to
                        // be set, otherwise a NullPointerException is thrown.
                        if (touchRegistered){
                            touchRegistered = false;
                            if (this.editorState.listener == null) {
                                throw new NullPointerException();
                            }
                        }
                        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
                            touchRegistered = true;
                        }
                        return true;
                    }
                }
                final ArrayList<Sticker> overlays = editorState.overlays;
                final int overlayCount = overlays.size() - 1;
                // Scans from the end of the list, the last-drawn and so topmost overlay, so the
                // visually top one wins; only overlays visible at presentationTime count.
                for (int n = overlayCount; n >= 0; n--) {
                    final Sticker overlay = overlays.get(n);
                    if (overlay.timeRange.contains(presentationTime) && overlay.containsPoint(x, y)) {
                        editorState.setActive(overlay, true, true);
                        if (!overlay.hidden) {
                            overlay.renderer.onTouch(ev);
                        }
                        invalidate();
                        return true;
                    }
                }
                // no overlay was hit: deselect the active one
                if (activeOverlay != null) {
                    // Tapping empty space deselects the active overlay, and the event then still
                    // reaches the camera gestures.
                    editorState.setActive(null, true, true);
                }
            }
        }

        // gestureOverlay is null when camera scaling is disabled; blockCameraScale holds gestures
        // back without discarding the dispatcher.
        if (gestureOverlay != null && !blockCameraScale) {
            gestureOverlay.dispatch(ev);
        }
        invalidate();
        return true;
    }

    public void setBlockCameraScale(boolean blockCameraScale) {
        this.blockCameraScale = blockCameraScale;
    }

    /**
     * Disabling drops the current dispatcher, but enabling does not rebuild it until
     * setEditorState runs again, so this belongs before setEditorState.
     */
    public void setCameraScaleEnabled(boolean enabled) {
        cameraScaleEnabled = enabled;
        if (!enabled) {
            gestureOverlay = null;
        }
    }

    public void setDisableOverlayTouchProcessing(boolean disableOverlayTouch) {
        this.disableOverlayTouch = disableOverlayTouch;
    }

    /**
     * Builds the gesture chain (a drag detector with touchSlop 20 plus a multi-touch pan detector,
     * both feeding one TransformGestureListener on the camera), fills in default edit and adjust
     * state when missing, and rebuilds the background color filter.
     */
    public void setEditorState(OverlayManager editorState) {
        this.editorState = editorState;
        if (cameraScaleEnabled) {
            this.gestureOverlay = new GestureDispatcher();
            TransformGestureListener detector = new TransformGestureListener(editorState.cameraState);
            DragDetector dragScroller = new DragDetector(detector);
            dragScroller.touchSlop = 20;
            gestureOverlay.handlers.add(dragScroller);
            MultiTouchPanDetector panDetector = new MultiTouchPanDetector(detector);
            gestureOverlay.handlers.add(panDetector);
        }

        if (editorState.mediaInfo == null) {
            editorState.mediaInfo = new EditState();
            editorState.mediaInfo.adjustState = AdjustState.createDefault();
        }
        if (editorState.mediaInfo.adjustState == null) {
            editorState.mediaInfo.adjustState = AdjustState.createDefault();
        }

        ColorAdjust colorAdjust = editorState.mediaInfo.adjustState.adjust;
        // The filter is built only when any of brightness, contrast, saturation or hue is nonzero;
        // otherwise bgBitmapPaint becomes null. The four adjustments go into one ColorMatrix in
        // the order hue, contrast, brightness, saturation.
        boolean nonAdjustments = (colorAdjust.brightness == 0 && colorAdjust.contrast == 0 && colorAdjust.saturation == 0 && colorAdjust.hue == 0);
        if (!nonAdjustments) {
            if (bgBitmapPaint == null) {
                bgBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }
            ColorMatrix matrix = new ColorMatrix();
            ColorMatrixUtils.adjustHue(matrix, colorAdjust.hue);
            ColorMatrixUtils.adjustContrast(matrix, colorAdjust.contrast);
            ColorMatrixUtils.adjustBrightness(matrix, (float) colorAdjust.brightness);
            ColorMatrixUtils.adjustSaturation(matrix, colorAdjust.saturation);
            bgBitmapPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            bgBitmapPaint = null;
        }

        invalidate();
    }

    public void setPresentationTime(long presentationTime) {
        this.presentationTime = presentationTime;
    }

    /**
     * Pinch handler for the camera FitTransform: the single-finger drag callbacks are empty, and
     * two-finger pans zoom about the fingers' midpoint.
     */
    public class TransformGestureListener implements DragDetector.DragListener, MultiTouchPanDetector.PanListener {
        public PointF midPoint = new PointF();
        public PointF mappedMidPoint = new PointF();
        public PointF startPrimary = new PointF();
        public PointF startSecondary = new PointF();
        public PointF lastPrimary = new PointF();
        public PointF lastSecondary = new PointF();
        public PointF lastMidPoint = new PointF();
        public PointF currentPrimary = new PointF();
        public PointF currentSecondary = new PointF();
        public final FitTransform fitTransform;

        public TransformGestureListener(FitTransform fitTransform){
            super();
            this.fitTransform = fitTransform;
        }

        @Override
        public void onDragStart(float x, float y) {
        }

        /**
         * Overlay touches are switched off for the gesture's length so the second finger cannot
         * drag a sticker; onPanEnd switches them back on.
         */
        @Override
        public void onPanStart(float x1, float y1, float x2, float y2) {
            startPrimary.set(x1, y1);
            startSecondary.set(x2, y2);
            lastPrimary.set(x1, y1);
            lastSecondary.set(x2, y2);
            EditorView.this.setDisableOverlayTouchProcessing(true);
        }

        @Override
        public void onDragMove(float x, float y) {
        }

        @Override
        public void onPanEnd(float x1, float y1, float x2, float y2) {
            EditorView.this.setDisableOverlayTouchProcessing(false);
        }

        @Override
        public void onDragEnd(float x, float y) {
        }

        @Override
        public void onPanMove(float x1, float y1, float x2, float y2) {

            currentPrimary.set(x1, y1);
            currentSecondary.set(x2, y2);

            PointUtils.midpoint(currentPrimary, currentSecondary, midPoint);
            PointUtils.midpoint(lastPrimary, lastSecondary, lastMidPoint);

            // The scale is incremental: the current finger distance over the distance at the
            // previous event, with the divisor floored at 1 so coinciding points do not divide by
            // zero. E.g. fingers going from 100 px to 110 px apart give 1.1.
            float scale = GeometryUtils.distance(currentPrimary, currentSecondary) / Math.max(1, GeometryUtils.distance(lastPrimary, lastSecondary));

            // Zooming in is checked against scaleX before the step, so at scaleX 4.9 a 1.1 step
            // still applies and reaches 5.39; after that only scales below 1 apply.
            if (fitTransform.scaleX < 5 || scale < 1) { // 5x zoom limit
                mappedMidPoint.set(midPoint);
                float[] point = {mappedMidPoint.x, mappedMidPoint.y};
                // The pivot is the midpoint in the transform's local coordinates, because preScale
                // acts before the existing matrix.
                fitTransform.mapToLocal(point);
                mappedMidPoint.set(point[0], point[1]);
                float pivotX = mappedMidPoint.x;
                float pivotY = mappedMidPoint.y;
                if (scale != 1.0F) {
                    fitTransform.scaleX *= scale;
                    fitTransform.scaleY *= scale;
                    fitTransform.matrix.preScale(scale, scale, pivotX, pivotY);
                    fitTransform.invalidateMatrix();
                    fitTransform.constrainToBounds();
                }
            }

            // Translation is not applied in this method; the midpoint's movement since the
            // previous event goes to SnapHelper.snapToCenter.
            SnapHelper.snapToCenter(EditorView.this, midPoint.x - lastMidPoint.x, midPoint.y - lastMidPoint.y);

            // Storing the current points makes the next event's scale and midpoint delta relative
            // to this one.
            lastPrimary.set(currentPrimary);
            lastSecondary.set(currentSecondary);
        }

        @Override
        public void onHistoryPoint(float x, float y) {

        }
    }
}
