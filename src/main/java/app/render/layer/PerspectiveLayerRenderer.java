/*
 * Extends the layer renderer for text drawn through a 3D camera. Bounds are first mapped through
 * the layer's camera matrix, then expanded as in the base class. When tdDepth is above 1 they are
 * also unioned with the camera-transformed layer rectangle mapped by the same matrix, so the
 * rasterised area and GL quad cover the perspective result.
 */
package app.render.layer;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;

import app.overlay.text.TextOverlay;

public class PerspectiveLayerRenderer extends LayerRenderer
{

    public final Matrix cameraMatrix;
    public RectF extraBounds;

    public PerspectiveLayerRenderer(TextOverlay layer, Point viewSize)
    {
        super(layer, viewSize);
        Camera camera = new Camera();
        cameraMatrix = TextOverlay.buildCameraMatrix(camera, layer);
        // Depth layers need the bounds of the camera transform on an identity matrix
        Matrix mm = layer.state.tdDepth > 1 ? TextOverlay.applyCameraMatrix(camera, layer, new Matrix()) : null;
        if (mm != null)
        {
            extraBounds = new RectF(0, 0, layer.getWidth(), layer.getHeight());
            mm.mapRect(extraBounds);
        }
    }

    @Override
    public void expandBounds(RectF rect, Matrix matrix)
    {
        // The camera mapping runs first, so the shape bounds and the final matrix apply to the
        // projected rectangle.
        cameraMatrix.mapRect(rect);
        super.expandBounds(rect, matrix);
        if (extraBounds != null)
        {
            RectF copy = new RectF();
            matrix.mapRect(copy, extraBounds);
            rect.union(copy);
        }
    }
}
