/*
 * Gson form of a transform's matrix, scales and rotation, stored under the short keys m, sx, sy
 * and r.
 */
package app.geometry;

import android.graphics.Matrix;

import com.google.gson.annotations.SerializedName;

public class TransformData {

    @SerializedName("m") public Matrix matrix = new Matrix();
    @SerializedName("sx") public float scaleX = 1;
    @SerializedName("sy") public float scaleY = 1;
    @SerializedName("r") public float rotation = 0;

}
