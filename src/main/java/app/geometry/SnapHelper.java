/*
 * Drag helpers that move either the camera FitTransform or a sticker's ElementTransform by a
 * delta. When the moved center would come within snapThreshold pixels of the layer center target,
 * they add the remaining offset as well. All state is in static fields, so every caller shares one
 * set of scratch arrays and one set of per-axis snapped and snap-started flags. The started flags
 * turn true on the call where an axis changes from free to snapped. This class only ever sets the
 * view flags to true, and sets the element flags back only through alignElement's started
 * argument. guidePaint is a white 2dp stroke.
 */
package app.geometry;

import android.graphics.Paint;

import app.editor.overlay.EditorUtils;
import app.overlay.text.Sticker;
import com.solsavex.addtext.ui.editor.EditorView;

public class SnapHelper {

    /**
     * Snapping engages when the remaining offset is under 2dp. guideTolerance (4dp) is how far the
     * caller's guide value may drift from the recorded one before the element breaks free.
     */
    public static final int snapThreshold = EditorUtils.dpToPixels(2f);
    public static final int guideTolerance = EditorUtils.dpToPixels(4f);
    public static final float[] elementCenter = new float[2];
    public static final float[] targetPoint = new float[2];
    public static boolean viewSnappedX;
    public static boolean viewSnapStartedX;
    public static boolean viewSnappedY;
    public static boolean viewSnapStartedY;
    public static long lastSnapTimeX;
    public static long snapTimeX;
    public static long lastSnapTimeY;
    public static long snapTimeY;
    public static boolean elementSnappedX;
    public static boolean elementSnapStartedX;
    public static boolean elementSnappedY;
    public static boolean elementSnapStartedY;
    public static final Paint guidePaint;

    static {
        Paint paint = new Paint();
        guidePaint = paint;
        // -1 is the color int with every channel at full, that is opaque white.
        paint.setColor(-1);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(EditorUtils.dpToPx(2f));
    }

    // Moves the view transform by (dx, dy), snapping each axis to the center when close enough
    public static void snapToCenter(EditorView surfaceView, float dx, float dy) {
        FitTransform transform = surfaceView.getEditorState().cameraState;
        PointMapper.mapLayerCenter(transform, targetPoint);
        float movedX = targetPoint[0] + dx;
        float movedY = targetPoint[1] + dy;
        // The moved point is compared with half the image size. For example, with snapThreshold 4,
        // a center at 498 and dx 1 gives an offset of 1, so the post is 2 instead of 1.
        float offsetX = (transform.imageWidth / 2f) - movedX;
        float offsetY = (transform.imageHeight / 2f) - movedY;
        // Each axis is decided independently, and listeners are told after each translation.
        if (Math.abs(offsetX) >= snapThreshold) {
            transform.matrix.postTranslate(dx, 0);
            transform.notifyListeners();
            viewSnappedX = false;
        } else {
            transform.matrix.postTranslate(dx + offsetX, 0);
            transform.notifyListeners();
            if (!viewSnappedX) {
                viewSnapStartedX = true;
            }
            viewSnappedX = true;
        }

        if (Math.abs(offsetY) >= snapThreshold) {
            transform.matrix.postTranslate(0, dy);
            transform.notifyListeners();
            viewSnappedY = false;
            // Returning here skips the Y snapped bookkeeping below.
            return;
        }
        transform.matrix.postTranslate(0, dy + offsetY);
        transform.notifyListeners();
        if (!viewSnappedY) {
            viewSnapStartedY = true;
        }
        viewSnappedY = true;
    }

    /**
     * Same idea as snapToCenter, but for a sticker against its parent layer's center. The first
     * snap on an axis records the caller's snapX or snapY in values. Later calls snap only while
     * the caller's value stays within guideTolerance of that record, and nothing here clears the
     * record.
     */
    public static void snapElement(Sticker shape, float dx, float dy, float snapX, float snapY, SnapValues values) {
        ElementTransform transform = shape.transform;
        FitTransform layer = transform.parent;
        PointMapper.mapCenter(shape, elementCenter);
        float centerX = elementCenter[0] + dx;
        float centerY = elementCenter[1] + dy;
        PointMapper.mapLayerCenter(layer, targetPoint);
        float offsetX = targetPoint[0] - centerX;
        float offsetY = targetPoint[1] - centerY;
        if (Math.abs(offsetX) >= snapThreshold || (
                values.snapX != null &&
                        Math.abs(values.snapX - snapX) >= guideTolerance)) {
            // Free movement divides by the layer scale just as translateXBy does, so snapped and
            // free moves use the same units.
            transform.matrix.postTranslate(dx / layer.scaleX, 0);
            elementSnappedX = false;
        } else {
            transform.translateXBy(dx + offsetX);
            if (values.snapX == null) {
                values.snapX = snapX;
            }
            if (!elementSnappedX) {
                elementSnapStartedX = true;
            }
            elementSnappedX = true;
        }

        if (Math.abs(offsetY) >= snapThreshold || (
                values.snapY != null && Math.abs(values.snapY - snapY) >= guideTolerance)) {
            transform.matrix.postTranslate(0, dy / layer.scaleY);
            elementSnappedY = false;
            return;
        }
        transform.translateYBy(dy + offsetY);
        if (values.snapY == null) {
            values.snapY = snapY;
        }
        if (!elementSnappedY) {
            elementSnapStartedY = true;
        }
        elementSnappedY = true;
    }

    /**
     * Jumps the sticker by the full center-to-target distance on each requested axis, whatever the
     * distance, and stores started as the start flag. The snapped flags are left untouched.
     */
    public static void alignElement(Sticker shape, boolean snapX, boolean snapY, boolean started) {
        ElementTransform transform = shape.transform;
        PointMapper.mapCenter(shape, elementCenter);
        PointMapper.mapLayerCenter(transform.parent, targetPoint);
        if (snapX) {
            transform.translateXBy(targetPoint[0] - elementCenter[0]);
            elementSnapStartedX = started;
        }

        if (snapY) {
            transform.translateYBy(targetPoint[1] - elementCenter[1]);
            elementSnapStartedY = started;
        }
    }
}
