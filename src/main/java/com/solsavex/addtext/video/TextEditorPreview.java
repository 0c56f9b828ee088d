/*
 * Draws a text-editing document and routes touches to its layers. When disabled, onDraw paints the
 * background and clips to the page rectangle mapped into view pixels before drawing the editor.
 * Outside tool mode, onTouchEvent first offers a touch to the selected layer, using a hit test
 * that depends on the layer's active control. It then searches the layers from the end of the list
 * to select and forward to one under the finger, and clears the selection if none matched. In tool
 * mode, touches feed the tool, and lifting the finger delivers the tool's result.
 */
package com.solsavex.addtext.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.solsavex.addtext.ui.editor.EditorView;

import lib.text.common.geometry.GeometryUtils;
import lib.text.editor.controls.CornerControl;
import lib.text.editor.layers.Layer;
import lib.text.editor.ui.view.EditorDrawing;

import java.util.ArrayList;

public class TextEditorPreview extends EditorView {

    /**
     * Reused by every disabled draw to hold the page rectangle in view pixels, so no rectangle is
     * allocated per frame.
     */
    public RectF clipBounds = new RectF();

    public TextEditorPreview(Context context) {
        this(context, null);
    }

    public TextEditorPreview(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TextEditorPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The layout editor's design preview draws nothing, so the document and editor state are
        // never read there.
        if (isInEditMode()) {
            return;
        }
        EditorDrawing.drawBackground(this, canvas);
        // The page size in document units is mapped through the view matrix to give a screen-space
        // clip; e.g. a 1080x1920 page at scale 0.5 with no translation clips to 0..540 by 0..960.
        if (!isEnabled() && getEditorState() != null) {
            clipBounds.set(0.0F, 0.0F, document.page.width, document.page.height);
            getEditorState().viewTransform.matrix.mapRect(clipBounds);
            canvas.clipRect(clipBounds);
        }
        drawEditor(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed while disabled.
        if (!isEnabled()) {
            return false;
        }
        // While touch is locked the branch is skipped, but the event is still consumed and a
        // redraw requested at the end.
        if (!touchLocked) {
            final float x = event.getX();
            final float y = event.getY();
            if (!toolMode) {
                Layer activeLayer = document.selectedLayer;
                if (activeLayer != null && activeLayer.isVisible()) {
                    boolean inside = false;
                    // The bounds control also accepts its handles; the corner control accepts the
                    // layer body plus the area near a corner; any other control uses the plain
                    // contains test.
                    if (activeLayer.editable) {
                        if (activeLayer.activeControl == activeLayer.boundsControl && activeLayer.boundsControl != null) {
                            inside = activeLayer.contains(x, y) || activeLayer.boundsControl.findHandle(x, y) != null;
                        } else if (activeLayer.activeControl != activeLayer.cornerControl || activeLayer.cornerControl == null) {
                            inside = activeLayer.contains(x, y);
                        } else if (!activeLayer.contains(x, y)) {
                            // Hit-test the corner nearest to the touch, in the layer's own coordinates
                            CornerControl corners = activeLayer.cornerControl;
                            // The control's scratch array receives the touch and is mapped in
                            // place through the editor transform, so it can be compared with the
                            // stored corner positions.
                            float[] point = corners.touchPoint;
                            point[0] = x;
                            point[1] = y;
                            corners.owner.editor.transform.mapPoint(point);
                            corners.cornerDistances[0] = GeometryUtils.pointDistance(point[0], point[1], corners.firstCorner[0], corners.firstCorner[1]);
                            corners.cornerDistances[1] = GeometryUtils.pointDistance(point[0], point[1], corners.secondCorner[0], corners.secondCorner[1]);
                            corners.cornerDistances[2] = GeometryUtils.pointDistance(point[0], point[1], corners.thirdCorner[0], corners.thirdCorner[1]);
                            corners.cornerDistances[3] = GeometryUtils.pointDistance(point[0], point[1], corners.fourthCorner[0], corners.fourthCorner[1]);
                            // Linear scan for the smallest of the four distances; on a tie the
                            // lower index is kept.
                            int nearest = 0;
                            for (int i = 1; i < 4; i++) {
                                if (corners.cornerDistances[i] < corners.cornerDistances[nearest]) {
                                    nearest = i;
                                }
                            }
                            // The nearest distance is multiplied by the transform scale before
                            // comparing with touchRadius; e.g. a distance of 20 at scale 2 gives
                            // 40, which misses a radius of 30.
                            inside = corners.cornerDistances[nearest] * corners.owner.editor.transform.scale < corners.touchRadius;
                        } else {
                            inside = true;
                        }
                    } else {
                        inside = activeLayer.contains(x, y);
                    }
                    // A gesture already in progress keeps receiving events after the finger leaves
                    // the hit area. activeControl is dereferenced here, so a visible selected
                    // layer must have one.
                    if (inside || activeLayer.activeControl.inProgress) {
                        activeLayer.onTouch(event);
                        invalidate();
                        return true;
                    }
                }
                // Scanned from the end of the list, so where layers overlap, the one latest in the
                // list is selected.
                ArrayList<Layer> layers = document.layers;
                for (int i = layers.size() - 1; i >= 0; i--) {
                    Layer layer = layers.get(i);
                    if (layer.isVisible() && layer.contains(x, y)) {
                        document.selectLayer(layer);
                        layer.onTouch(event);
                        invalidate();
                        return true;
                    }
                }
                // A touch that hits no layer clears any selection; the event is still consumed
                // below.
                if (activeLayer != null) {
                    document.selectLayer(null);
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // The up event itself is not passed to the tool; instead its result goes to the
                // listener, and tool mode ends.
                toolListener.onToolResult(tool.result);
                exitToolMode();
            } else {
                tool.onTouch(event.getActionMasked(), x, y);
            }
        }
        // Every path that gets here redraws and consumes the event, including locked touches and
        // misses.
        invalidate();
        return true;
    }
}
