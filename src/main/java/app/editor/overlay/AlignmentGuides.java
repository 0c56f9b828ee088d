/*
 * Draws six alignment guides over the editor layer and snaps a dragged sticker's center onto them.
 * Both methods map the layer's origin and its (viewWidth, viewHeight) corner through a
 * FitTransform matrix to get the layer's on-screen edges, and take the layer center from
 * PointMapper; each quarter guide lies halfway between an edge and the center. snapToGuides
 * records which guides it hit in the static flags and sets dragging, and drawGuides reads those
 * flags to paint hit guides red. All state is static, so both methods share one scratch array and
 * one set of flags.
 */
package app.editor.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solsavex.addtext.ui.editor.EditorView;

import app.geometry.ElementTransform;
import app.geometry.FitTransform;
import app.geometry.PointMapper;
import app.overlay.text.Sticker;

/**
 * Alignment Guides
 * - Draws the guide lines over the editor
 * - Snaps dragged stickers to the guides
 */
public class AlignmentGuides {
    /**
     * Largest gap, as an int pixel value from EditorUtils.dpToPixels, at which a sticker center is
     * pulled onto a guide; the test is strict, so a gap equal to it does not snap.
     */
    public static final int SNAP_THRESHOLD =
            EditorUtils.dpToPixels(3.0f);

    /**
     * Master switch: when false, drawGuides draws nothing and snapToGuides returns without moving
     * the sticker at all, not even by the plain drag.
     */
    public static boolean enabled = false;
    /**
     * Must also be true for snapToGuides to do anything.
     */
    public static boolean snapActive = false;
    /**
     * Set by snapToGuides and never cleared here; drawGuides colors a hit guide red only while it
     * is true.
     */
    public static boolean dragging = false;
    /**
     * Per-guide hit flags, all reassigned on every snapToGuides call and read by drawGuides.
     */
    public static boolean snapTopQuarterY, snapCenterY, snapBottomQuarterY;
    public static boolean snapLeftQuarterX, snapCenterX, snapRightQuarterX;

    //Foreground Lines
    public static final Paint guidePaint;

    //Shadow Lines
    public static final Paint shadowPaint;

    static {
        // These paints are shared, and drawGuides overwrites the guidePaint color for every line.
        guidePaint = new Paint();
        guidePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        guidePaint.setColor(Color.WHITE);
        guidePaint.setStrokeWidth(1f);

        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setAlpha(128);
        shadowPaint.setStrokeWidth(3f);
    }

    public static void drawGuides(EditorView editorView, Canvas canvas) {
        if(!enabled) return;
        //Transform
        FitTransform transform = editorView
                .getEditorState().cameraState;

        //Layer Center
        PointMapper.mapLayerCenter(transform,tmpPoints);

        float centerX = tmpPoints[0];
        float centerY = tmpPoints[1];

        // Reset because mapLayerCenter left the center in the array; mapping (0,0) gives the
        // layer's top-left on screen.
        tmpPoints[0] = tmpPoints[1] = 0.0f;
        transform.matrix.mapPoints(tmpPoints);

        float left = tmpPoints[0];
        float top = tmpPoints[1];

        // The opposite corner gives right and bottom; each result is copied into locals before the
        // next mapping overwrites tmpPoints.
        tmpPoints[0] = transform.viewWidth;
        tmpPoints[1] = transform.viewHeight;
        transform.matrix.mapPoints(tmpPoints);

        float right = tmpPoints[0];
        float bottom = tmpPoints[1];

        //Draw Guides
        //Draw horizontal guides

        //Top Quarter Layer
        float topQuarterY = (top + centerY) / 2.0f;
        // Quarter guides are midpoints of an edge and the center, e.g. top 0, bottom 800 and
        // center 400 give lines at 200 and 600.
        int colorTop25 = dragging && snapTopQuarterY ? Color.RED : Color.WHITE;
        guidePaint.setColor(colorTop25);
        // The wider translucent black line goes first so the one-pixel guide is drawn over its
        // shadow.
        canvas.drawLine(left, topQuarterY, right, topQuarterY, shadowPaint);
        canvas.drawLine(left, topQuarterY, right, topQuarterY, guidePaint);


        //Center Y
        int colorY = dragging && snapCenterY ? Color.RED : Color.WHITE;
        guidePaint.setColor(colorY);
        canvas.drawLine(left, centerY, right, centerY, shadowPaint);
        canvas.drawLine(left, centerY, right, centerY, guidePaint);


        //Bottom Quarter Layer
        float bottomQuarterY = (centerY + bottom) / 2.0f;
        int colorBottom25 = dragging && snapBottomQuarterY ? Color.RED : Color.WHITE;
        guidePaint.setColor(colorBottom25);
        canvas.drawLine(left, bottomQuarterY, right, bottomQuarterY, shadowPaint);
        canvas.drawLine(left, bottomQuarterY, right, bottomQuarterY, guidePaint);


        //Draw vertical guides

        //Left Quarter Layer
        float leftQuarterX = (left + centerX) / 2.0f;
        int colorLeft25 = dragging && snapLeftQuarterX ? Color.RED : Color.WHITE;
        guidePaint.setColor(colorLeft25);
        canvas.drawLine(leftQuarterX, top, leftQuarterX, bottom, shadowPaint);
        canvas.drawLine(leftQuarterX, top, leftQuarterX, bottom, guidePaint);

        //Center Point X
        int colorX = dragging && snapCenterX ? Color.RED : Color.WHITE;
        guidePaint.setColor(colorX);
        canvas.drawLine(centerX, top, centerX, bottom, shadowPaint);
        canvas.drawLine(centerX, top, centerX, bottom, guidePaint);


        //Right Quarter Layer
        float rightQuarterX = (centerX + right) / 2.0f;
        int colorRight25 = dragging && snapRightQuarterX ? Color.RED : Color.WHITE;
        guidePaint.setColor(colorRight25);
        canvas.drawLine(rightQuarterX, top, rightQuarterX, bottom, shadowPaint);
        canvas.drawLine(rightQuarterX, top, rightQuarterX, bottom, guidePaint);

    }

    /**
     * Scratch buffer reused for every point mapping in both methods; results must be read out
     * before the next mapping.
     */
    public static final float[] tmpPoints = new float[2];

    public static void snapToGuides(Sticker sticker, float dx, float dy) {
        if (!enabled || !snapActive) return;
        dragging = true;
        //Sticker transform
        //Target Parent Transform
        ElementTransform transform = sticker.transform;
        FitTransform p = transform
                .parent;

        //Region Center
        PointMapper.mapCenter(sticker,tmpPoints);

        // The sticker center plus this move's delta is where it would land without snapping; every
        // gap below is measured from it.
        float rx = tmpPoints[0] + dx;
        float ry = tmpPoints[1] + dy;

        //LayerMapCenter
        PointMapper.mapLayerCenter(p,tmpPoints);

        float pcx = tmpPoints[0];
        float pcy = tmpPoints[1];

        tmpPoints[0] = tmpPoints[1] = 0.0f;
        p.matrix.mapPoints(tmpPoints);

        float pl = tmpPoints[0];
        float pt = tmpPoints[1];

        tmpPoints[0] = p.viewWidth;
        tmpPoints[1] = p.viewHeight;
        p.matrix.mapPoints(tmpPoints);

        float pr = tmpPoints[0];
        float pb = tmpPoints[1];

        //Snap to left quarter X
        float snapX = (pl + pcx) / 2.0f - rx;
        // snapX is the gap from the landing center to the guide, e.g. guide at 200 and landing
        // center at 198 give 2; if 2 is under the threshold the sticker moves by dx + 2, the drag
        // plus the remaining gap.
        if (Math.abs(snapX) < SNAP_THRESHOLD) {
            transform.translateXBy(dx + snapX);
            snapLeftQuarterX = true;
        } else{
            snapLeftQuarterX = false;
        }

        // Snap to Center X
        snapX = pcx - rx;
        // Each X guide is tested on its own and each hit applies its own translateXBy.
        if (Math.abs(snapX) < SNAP_THRESHOLD) {
            transform.translateXBy(dx + snapX);
            snapCenterX = true;
        } else{
            snapCenterX = false;
        }

        //Snap to right quarter X
        snapX = (pcx + pr) / 2.0f - rx;
        if (Math.abs(snapX) < SNAP_THRESHOLD) {
            transform.translateXBy(dx + snapX);
            snapRightQuarterX = true;
        } else{
            snapRightQuarterX = false;
        }

        //Snap to top quarter Y
        float snapY = (pt + pcy) / 2.0f - ry;
        if (Math.abs(snapY) < SNAP_THRESHOLD) {
            transform.translateYBy( dy + snapY);
            snapTopQuarterY = true;
        } else{
            snapTopQuarterY = false;
        }

        //Snap to Center Y
        snapY = pcy - ry;
        if (Math.abs(snapY) < SNAP_THRESHOLD) {
            transform.translateYBy( dy + snapY);
            snapCenterY = true;
        } else{
            snapCenterY = false;
        }

        //Snap to bottom quarter Y
        snapY = (pcy + pb) / 2.0f - ry;
        if (Math.abs(snapY) < SNAP_THRESHOLD) {
            transform.translateYBy( dy + snapY);
            snapBottomQuarterY = true;
        } else{
            snapBottomQuarterY = false;
        }

        //Did not snap on an axis
        //Apply the plain drag on that axis
        if(!snapLeftQuarterX && !snapCenterX && !snapRightQuarterX)
            transform.matrix.postTranslate(dx / p.scaleX,0);
        // When no guide on an axis was hit, the raw delta is posted to the sticker matrix divided
        // by the parent's scale, e.g. dx 10 at scaleX 2 posts 5.
        if(!snapTopQuarterY && !snapCenterY && !snapBottomQuarterY)
            transform.matrix.postTranslate(0,dy / p.scaleY);

    }
}
