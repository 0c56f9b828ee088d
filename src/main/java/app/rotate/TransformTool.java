/*
 * Lets the user warp or move one Sticker. resetPoints maps the element's four local corners
 * through its current matrix into an anchor set and a movable handle set and keeps that matrix as
 * baseMatrix; draw outlines the element and marks each corner with a rotated icon. A press near a
 * corner drags that handle, and applyMatrix rebuilds the transform as a four-point map from
 * anchors to handles applied after baseMatrix. A press the element's containsPoint accepts moves
 * it through snapping helpers, and the corners are re-read on release. The align and reset methods
 * move chosen handles to preset spots through the same applyMatrix path.
 */
package app.rotate;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.core.BaseApplication;
import com.velvavo.videoeditor.R;
import app.editor.overlay.AlignmentGuides;
import app.editor.overlay.EditorUtils;
import app.editor.overlay.OverlayManager;
import app.geometry.ElementTransform;
import app.geometry.PointMapper;
import app.geometry.SnapHelper;
import app.geometry.SnapValues;
import app.overlay.text.BitmapLayer;
import app.overlay.text.Sticker;
import app.util.GeometryUtils;

public class TransformTool extends BaseTool<Sticker> {
    public final float touchThreshold;
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final Drawable rotateIcon;
    /**
     * Anchors keep where the corners started, handles where the user put them; resetPoints starts
     * each pair equal. By that code the arrays called BottomRight start at local (0, height) and
     * BottomLeft at (width, height).
     */
    public float[] handleTopLeft = new float[2];
    public float[] anchorTopLeft = new float[2];
    public float[] handleTopRight = new float[2];
    public float[] anchorTopRight = new float[2];
    public float[] handleBottomRight = new float[2];
    public float[] anchorBottomRight = new float[2];
    public float[] handleBottomLeft = new float[2];
    public float[] anchorBottomLeft = new float[2];
    /**
     * Order matches the indices of distances, so the nearest index found on ACTION_DOWN selects
     * the matching array.
     */
    public float[][] handles = {
            handleTopLeft,
            handleTopRight,
            handleBottomRight,
            handleBottomLeft
    };
    /**
     * Snap state carried between MOVE events of one body drag and cleared on ACTION_UP.
     */
    public SnapValues gestureState = new SnapValues();
    public float[] distances = new float[4];
    public float[] touchPoint = new float[2];
    public float lastX;
    public float lastY;
    /**
     * Aliases one of the handle arrays, so a MOVE writes straight into that corner; null when the
     * press is not a handle grab.
     */
    public float[] activeHandle;
    public float downX;
    public float downY;
    public boolean dragging;
    public Matrix matrix;
    /**
     * Matrix captured by resetPoints; applyMatrix applies it before the four-point warp.
     */
    public Matrix baseMatrix;

    public TransformTool(Sticker target) {
        super(target);
        resetPoints();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setAlpha(128);
        strokePaint.setStrokeWidth(3);
        Resources res = BaseApplication.appContext.getResources();
        rotateIcon = VectorDrawableCompat.create(res, R.drawable.ic_lens_handle_24dp, null);
        if (rotateIcon != null)
            rotateIcon.setBounds(-rotateIcon.getIntrinsicWidth() / 2, -rotateIcon.getIntrinsicHeight() / 2,
                                 rotateIcon.getIntrinsicWidth() / 2,
                                 rotateIcon.getIntrinsicHeight() / 2);
        // Handle grab radius of 36 dp, converted to pixels.
        touchThreshold = EditorUtils.dpToPx(36);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!enabled) {
            return;
        }
        // The two BaseTool arrays serve as scratch corners, so drawing allocates no arrays.
        float[] temp = mappedCurrent;
        float[] temp2 = mappedDown;
        PointMapper.mapTopLeft(target, temp);
        PointMapper.mapTopRight(target, temp2);
        // Each edge is drawn twice, first with the wide half-transparent black paint and then with
        // the white hairline, so the white line shows a dark border.
        canvas.drawLine(temp[0], temp[1], temp2[0], temp2[1], strokePaint);
        canvas.drawLine(temp[0], temp[1], temp2[0], temp2[1], fillPaint);
        PointMapper.mapBottomRight(target, temp);
        canvas.drawLine(temp2[0], temp2[1], temp[0], temp[1], strokePaint);
        canvas.drawLine(temp2[0], temp2[1], temp[0], temp[1], fillPaint);
        PointMapper.mapBottomLeft(target, temp2);
        canvas.drawLine(temp[0], temp[1], temp2[0], temp2[1], strokePaint);
        canvas.drawLine(temp[0], temp[1], temp2[0], temp2[1], fillPaint);
        PointMapper.mapTopLeft(target, temp);
        canvas.drawLine(temp2[0], temp2[1], temp[0], temp[1], strokePaint);
        canvas.drawLine(temp2[0], temp2[1], temp[0], temp[1], fillPaint);
        PointMapper.mapCenter(target, temp);

        // The mapped corners are already rotated, so each icon turns about its own corner, inside
        // its save/restore pair.
        float rotation = target.transform.rotation;
        canvas.save();
        PointMapper.mapTopLeft(target, temp);
        canvas.translate(temp[0], temp[1]);
        canvas.rotate(rotation);
        rotateIcon.draw(canvas);
        canvas.restore();
        canvas.save();
        PointMapper.mapTopRight(target, temp);
        canvas.translate(temp[0], temp[1]);
        canvas.rotate(rotation);
        rotateIcon.draw(canvas);
        canvas.restore();
        canvas.save();
        PointMapper.mapBottomRight(target, temp);
        canvas.translate(temp[0], temp[1]);
        canvas.rotate(rotation);
        rotateIcon.draw(canvas);
        canvas.restore();
        canvas.save();
        PointMapper.mapBottomLeft(target, temp);
        canvas.translate(temp[0], temp[1]);
        canvas.rotate(rotation);
        rotateIcon.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onTouch(MotionEvent event) {
        // getAction is not masked with ACTION_MASK, so secondary-pointer events fall to default
        // and only clear dirty.
        int action = event.getAction();
        touchPoint[0] = event.getX();
        touchPoint[1] = event.getY();
        // Converted in place through the parent's mapToLocal so the point can be compared with the
        // handle arrays.
        target.transform.parent.mapToLocal(touchPoint);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The result is ignored: a double tap still opens editing and the press also goes
                // on to grab a handle or start a drag.
                checkDoubleTap();
                distances[0] = GeometryUtils.distance(touchPoint[0], touchPoint[1], handleTopLeft[0], handleTopLeft[1]);
                distances[1] =
                        GeometryUtils.distance(touchPoint[0], touchPoint[1], handleTopRight[0], handleTopRight[1]);
                distances[2] = GeometryUtils.distance(touchPoint[0], touchPoint[1], handleBottomRight[0],
                                                      handleBottomRight[1]);
                distances[3] =
                        GeometryUtils.distance(touchPoint[0], touchPoint[1], handleBottomLeft[0], handleBottomLeft[1]);
                // Finds the nearest corner; on equal distances the lower index wins.
                int index = 0;
                for (int i = 1; i < distances.length; i++) {
                    if (distances[i] < distances[index])
                        index = i;
                }
                activeHandle = handles[index];
                // The local distance is scaled by the parent's scaleX before the pixel test; 20
                // units at scaleX 1.5 gives 30, under a 36 px threshold at density 1, so the
                // handle is grabbed.
                if (distances[index] * target.transform.parent.scaleX < touchThreshold) {
                    matrix = new Matrix();
                    lastX = touchPoint[0];
                    lastY = touchPoint[1];
                } else {
                    activeHandle = null;
                    // containsPoint gets the raw event coordinates, not the local ones.
                    dragging = target.containsPoint(event.getX(), event.getY());
                    if (dragging) {
                        downX = event.getX();
                        downY = event.getY();
                    }
                }
                dirty = activeHandle != null || dragging;
                // onDragStart fires on every press, even when neither a handle nor the body was
                // hit.
                if (listener != null) {
                    ((OverlayManager.OverlayDragListener) listener).onDragStart(target);
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (activeHandle != null) {
                    // The handle follows the local delta since the previous event; lastX and lastY
                    // then move on so each delta counts once.
                    activeHandle[0] += touchPoint[0] - lastX;
                    activeHandle[1] += touchPoint[1] - lastY;
                    lastX = touchPoint[0];
                    lastY = touchPoint[1];
                    applyMatrix();
                    dirty = true;
                } else {
                    if (dragging) {
                        // Deltas are raw screen pixels since the previous MOVE, handed to a
                        // snapping helper; downX and downY are then updated so the next delta is
                        // incremental.
                        float deltaX = event.getX() - downX;
                        float deltaY = event.getY() - downY;
                        if (AlignmentGuides.enabled && AlignmentGuides.snapActive) {
                            AlignmentGuides.snapToGuides(target, deltaX, deltaY);
                        } else {
                            SnapHelper.snapElement(target, deltaX, deltaY, event.getX(), event.getY(), gestureState);
                        }
                        downX = event.getX();
                        downY = event.getY();
                        dirty = true;
                    } else {
                        dirty = false;
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                if (activeHandle == null) {
                    if (dragging) {
                        // A body drag changed the transform, so anchors, handles and baseMatrix
                        // are re-read from it; after a handle drag they stay, and the next drag
                        // rebuilds the warp from the same anchors.
                        resetPoints();
                    }
                }
                if (listener != null) {
                    ((OverlayManager.OverlayDragListener) listener).onDragEnd(target, false);
                }
                // Cleared on every release so the next gesture starts without snap state.
                AlignmentGuides.dragging = false;
                gestureState.snapX = null;
                gestureState.snapY = null;
                dirty = false;
                break;

            default:
                dirty = false;
                break;
        }
    }

    public void alignTopHandles() {
        // Pushes the two handles that start at local x = 0 apart by that edge's length each way,
        // keeping their x; an edge from y 0 to 100 goes to -100 and 200.
        float offset = anchorBottomRight[1] - anchorTopLeft[1];
        handleTopLeft[1] = anchorTopLeft[1] - offset;
        handleBottomRight[1] = anchorBottomRight[1] + offset;
        matrix = new Matrix();
        applyMatrix();
    }

    public void alignBottomHandles() {
        // Same stretch for the two handles that start at local x = width.
        float offset = anchorBottomLeft[1] - anchorTopRight[1];
        handleTopRight[1] = anchorTopRight[1] - offset;
        handleBottomLeft[1] = anchorBottomLeft[1] + offset;
        matrix = new Matrix();
        applyMatrix();
    }

    public void resetTopHandles() {
        // Lifts the two handles that start at local y = 0 by the x = 0 edge height and pulls each
        // inward by a quarter of the width; for a 200 x 100 element at the origin they go to (50,
        // -100) and (150, -100).
        float f2 = anchorBottomRight[1] - anchorTopLeft[1];
        float f3 = (anchorTopRight[0] - anchorTopLeft[0]) / 4;
        handleTopLeft[1] = (anchorTopLeft[1] - f2);
        handleTopLeft[0] = (anchorTopLeft[0] + f3);
        handleTopRight[1] = (anchorTopRight[1] - f2);
        handleTopRight[0] = (anchorTopRight[0] - f3);
        matrix = new Matrix();
        applyMatrix();
    }

    public void resetBottomHandles() {
        // Pushes the two handles at local y = height down by that height and inward by a quarter
        // width; for 200 x 100 they land at (50, 200) and (150, 200).
        float f2 = anchorBottomRight[1] - anchorTopLeft[1];
        float f3 = (anchorTopRight[0] - anchorTopLeft[0]) / 4;
        handleBottomRight[1] = (anchorBottomRight[1] + f2);
        handleBottomRight[0] = (anchorBottomRight[0] + f3);
        handleBottomLeft[1] = (anchorBottomLeft[1] + f2);
        handleBottomLeft[0] = (anchorBottomLeft[0] - f3);
        matrix = new Matrix();
        applyMatrix();
    }

    public final void applyMatrix() {
        float[] source = {
                anchorTopLeft[0], anchorTopLeft[1],
                anchorTopRight[0], anchorTopRight[1],
                anchorBottomRight[0], anchorBottomRight[1],
                anchorBottomLeft[0], anchorBottomLeft[1],
        };

        float[] target = {
                handleTopLeft[0], handleTopLeft[1],
                handleTopRight[0], handleTopRight[1],
                handleBottomRight[0], handleBottomRight[1],
                handleBottomLeft[0], handleBottomLeft[1],
        };

        // setPolyToPoly pairs source and handle points by index, and preConcat makes baseMatrix
        // act first, then the warp. matrix must already be non-null; the handle-grab press and
        // each preset method create one.
        matrix.setPolyToPoly(source, 0, target, 0, 4);
        matrix.preConcat(baseMatrix);
        this.target.transform.matrix = matrix;
        // Invalidates only when none is pending, so repeated calls while one is pending do not
        // invalidate again.
        if (!this.target.pendingInvalidate) {
            this.target.pendingInvalidate = true;
            this.target.invalidate();
        }
    }

    public void resetPoints() {
        // Chained assignment starts each handle equal to its anchor at a local corner; all eight
        // points are then mapped through the element's current matrix.
        handleTopLeft[0] = anchorTopLeft[0] = 0;
        handleTopLeft[1] = anchorTopLeft[1] = 0;
        handleTopRight[0] = anchorTopRight[0] = target.getWidth();
        handleTopRight[1] = anchorTopRight[1] = 0;
        handleBottomRight[0] = anchorBottomRight[0] = 0;
        handleBottomRight[1] = anchorBottomRight[1] = target.getHeight();
        handleBottomLeft[0] = anchorBottomLeft[0] = target.getWidth();
        handleBottomLeft[1] = anchorBottomLeft[1] = target.getHeight();
        Matrix matrix = target.transform.matrix;
        matrix.mapPoints(handleTopLeft);
        matrix.mapPoints(anchorTopLeft);
        matrix.mapPoints(handleTopRight);
        matrix.mapPoints(anchorTopRight);
        matrix.mapPoints(handleBottomRight);
        matrix.mapPoints(anchorBottomRight);
        matrix.mapPoints(handleBottomLeft);
        matrix.mapPoints(anchorBottomLeft);
        // Holds the same Matrix object as the transform, not a copy.
        baseMatrix = matrix;
    }

    public void initialize() {
        // Swaps in a fresh transform under the same parent, then sizes the element and re-reads
        // its corners.
        ElementTransform newTransform = new ElementTransform(target.transform.parent);
        newTransform.element = target;
        target.transform = newTransform;
        target.transform.element = target;
        // Bitmap layers with a resourceId other than -1 get the sticker size, those with -1 the
        // photo size, and any other element the text size.
        if (target instanceof BitmapLayer) {
            if (((BitmapLayer)target).resourceId != -1) {
                EditorUtils.fitTextToSize(target, BaseApplication.appContext.getResources().getDimensionPixelSize(R.dimen.sticker_initial_size));
            } else {
                EditorUtils.fitTextToSize(target, BaseApplication.appContext.getResources().getDimensionPixelSize(R.dimen.photo_initial_size));
            }
        } else  {
            EditorUtils.fitTextToSize(target, BaseApplication.appContext.getResources().getDimensionPixelSize(R.dimen.text_reset_size));
        }
        resetPoints();
        // Clearing the flag lets the next applyMatrix call invalidate again.
        if (target.pendingInvalidate) {
            target.pendingInvalidate = false;
            target.invalidate();
        }
    }
}
