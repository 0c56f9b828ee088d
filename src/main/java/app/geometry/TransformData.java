package app.geometry;

import android.graphics.Matrix;

import d.e.e.e0.b_2;

/**
 * Defaults are an identity matrix, unit scale and no rotation.
 */
public class TransformData {

    @b_2("m") public Matrix matrix = new Matrix();
    @b_2("sx") public float scaleX = 1;
    @b_2("sy") public float scaleY = 1;
    @b_2("r") public float rotation = 0;

}
