/*
 * Converts points in a sticker's own coordinates, such as its centre and corners, to canvas
 * coordinates through the sticker's combined transform matrix. Each method writes its local point
 * into the caller's two-element array and maps it in place. For a 200×100 sticker, the centre
 * starts as (100, 50) and the bottom-right as (200, 100). mapRotatedCenter reuses the static
 * scratch array, so calls that run at the same time share it.
 */
package app.geometry;

import android.graphics.Matrix;

import app.overlay.text.Sticker;

public class PointMapper {

    public static float[] scratch = new float[2];

    // Maps the points with the sticker's matrix, rotated back around the sticker's mapped center.
    public static void mapRotatedCenter(Sticker sticker, float[] points) {
        // The mapped centre is computed first because it is the pivot for undoing the sticker's
        // rotation.
        mapCenter(sticker, scratch);

        float x = scratch[0];
        float y = scratch[1];

        Matrix scaledAndTranslatedMatrix = sticker.transform.getCombinedMatrix();
        scaledAndTranslatedMatrix.postRotate(-sticker.transform.rotation, x, y);
        scaledAndTranslatedMatrix.mapPoints(points);
    }

    public static void mapLayerCenter(FitTransform fit, float[] points) {
        // Uses the middle of the fit's view size, mapped through the fit's own matrix, not any
        // sticker's.
        points[0] = fit.viewWidth / 2f;
        points[1] = fit.viewHeight / 2f;
        fit.matrix.mapPoints(points);
    }

    public static void mapCenter(Sticker sticker, float[] points) {
        points[0] = sticker.getWidth() / 2f;
        points[1] = sticker.getHeight() / 2f;
        sticker.transform.getCombinedMatrix().mapPoints(points);
    }

    public static void mapBottomLeft(Sticker sticker, float[] points) {
        points[0] = 0f;
        points[1] = sticker.getHeight();
        sticker.transform.getCombinedMatrix().mapPoints(points);
    }

    public static void mapTopLeft(Sticker sticker, float[] points) {
        points[0] = 0f;
        points[1] = 0f;
        sticker.transform.getCombinedMatrix().mapPoints(points);
    }

    public static void mapBottomRight(Sticker sticker, float[] points) {
        points[0] = sticker.getWidth();
        points[1] = sticker.getHeight();
        sticker.transform.getCombinedMatrix().mapPoints(points);
    }

    public static void mapTopRight(Sticker sticker, float[] points) {
        points[0] = sticker.getWidth();
        points[1] = 0f;
        sticker.transform.getCombinedMatrix().mapPoints(points);
    }
}
