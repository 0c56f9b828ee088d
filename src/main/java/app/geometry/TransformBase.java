/*
 * Shared 2D transform state: an android Matrix plus cached scaleX, scaleY and rotation, with
 * subclasses supplying the pivot. The scale and rotate helpers update both the cached numbers and
 * the matrix, and syncScale re-reads the scales after direct matrix edits. A single optional
 * TransformListener is told of changes that are not no-ops. The parcel layout is nine matrix
 * values, then scaleX, scaleY and rotation, in the same order for reading and writing.
 */
package app.geometry;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class TransformBase implements Parcelable {

    public TransformListener listener;

    public Matrix matrix = new Matrix();
    public float scaleX = 1;
    public float scaleY = 1;
    public float rotation = 0;

    public float[] pivotPoint = new float[2];

    public TransformBase() {

    }

    public TransformBase(Parcel in) {
        float[] matrixValues = new float[9];
        in.readFloatArray(matrixValues);
        matrix = new Matrix();
        matrix.setValues(matrixValues);
        scaleX = in.readFloat();
        scaleY = in.readFloat();
        rotation = in.readFloat();
    }

    /**
     * The matrix object is shared with data, not copied, so later edits through either one are
     * seen by both.
     */
    public TransformBase(TransformData data) {
        matrix = data.matrix;
        scaleX = data.scaleX;
        scaleY = data.scaleY;
        rotation = data.rotation;
    }

    /**
     * Reads the raw MSCALE entries, which equal the scale only without rotation. For example,
     * scale 2 rotated 60° reads as 1. The listener fires only if either value differs exactly.
     */
    public void syncScale() {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        float newScaleX = matrixValues[Matrix.MSCALE_X];
        float[] matrixValues2 = new float[9];
        matrix.getValues(matrixValues2);
        float newScaleY = matrixValues2[Matrix.MSCALE_Y];
        boolean scaleChanged = scaleX != newScaleX || scaleY != newScaleY;
        scaleX = newScaleX;
        scaleY = newScaleY;
        if (scaleChanged) {
            notifyChanged();
        }
    }

    /**
     * preScale applies before the existing matrix, so the pivot is in the subclass's own
     * coordinates. The cached scale is multiplied, and f = 1 sends no notification.
     */
    public void scaleXBy(float f) {
        scaleX *= f;
        matrix.preScale(f, 1, pivotX(), pivotY());
        if (f != 1) {
            notifyChanged();
        }
    }

    public void scaleYBy(float f) {
        scaleY *= f;
        matrix.preScale(1, f, pivotX(), pivotY());
        if (f != 1) {
            notifyChanged();
        }
    }

    /**
     * postRotate works in the matrix's output space, so the local pivot is first mapped through
     * the matrix. For example, pivot (50,25) under a (100,100) translation rotates about
     * (150,125).
     */
    public void rotateBy(float f) {
        rotation += f;
        pivotPoint[0] = pivotX();
        pivotPoint[1] = pivotY();
        matrix.mapPoints(pivotPoint);
        matrix.postRotate(f, pivotPoint[0], pivotPoint[1]);
        if (f != 0) {
            notifyChanged();
        }
    }

    /**
     * Takes a fresh copy of the matrix so the two transforms don't share it. The listener is
     * neither copied nor notified.
     */
    public void copyFrom(TransformBase transform) {
        matrix = new Matrix(transform.matrix);
        scaleX = transform.scaleX;
        scaleY = transform.scaleY;
        rotation = transform.rotation;
    }

    /**
     * Maps the points in place through the inverse of this transform's own matrix only.
     */
    public void mapToLocal(float[] fArr) {
        Matrix matrix = new Matrix();
        this.matrix.invert(matrix);
        matrix.mapPoints(fArr);
    }

    public final void notifyChanged() {
        if (listener != null) {
            listener.onTransformChanged(this);
        }
    }

    public abstract float pivotX();

    public abstract float pivotY();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        parcel.writeFloatArray(matrixValues);
        parcel.writeFloat(scaleX);
        parcel.writeFloat(scaleY);
        parcel.writeFloat(rotation);
    }

    public enum Anchor {
        CENTER, ORIGINAL,
    }

    public interface TransformListener {

        void onTransformChanged(TransformBase transformBase);
    }
}
