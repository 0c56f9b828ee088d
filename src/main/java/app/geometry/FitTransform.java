/*
 * Holds the camera transform between an image of imageWidth×imageHeight and a view of
 * viewWidth×viewHeight. Setting either size refits to CENTER, which records the fitted matrix in
 * fitMatrix so isFitted and constrainToBounds can compare against it. While any of the four sizes
 * is zero, fitting is skipped and the matrix stays as it was. Direct edits to matrix are announced
 * through notifyListeners to the FitListener list, and scale changes also go through the base
 * TransformListener. ElementTransform uses this matrix as its parent mapping.
 */
package app.geometry;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class FitTransform extends TransformBase {

    public float imageWidth = 0;
    public float imageHeight = 0;
    public float viewWidth = 0;
    public float viewHeight = 0;

    public Matrix fitMatrix = new Matrix();
    public List<FitListener> listeners = new ArrayList<>();

    public FitTransform() {

    }

    /**
     * Reads nothing from the parcel, so a restored instance has an identity matrix, unit scales
     * and all four sizes at zero until they are set again.
     */
    public FitTransform(Parcel in) {
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        fit(Anchor.CENTER);
    }

    public void setViewSize(float width, float height) {
        viewWidth = width;
        viewHeight = height;
        fit(Anchor.CENTER);
    }

    /**
     * CENTER maps the view rectangle into the image rectangle, scaling uniformly by the smaller
     * ratio and centering. For example, a 1000×500 view on a 2000×2000 image gives scale 2 and a y
     * offset of 500. Only CENTER updates fitMatrix.
     */
    public void fit(Anchor anchor) {
        if (isDegenerate()) {
            return;
        }
        matrix.reset();
        switch (anchor) {
            case CENTER:
                RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
                RectF bitmapRect = new RectF(0, 0, imageWidth, imageHeight);
                matrix.setRectToRect(viewRect, bitmapRect, Matrix.ScaleToFit.CENTER);
                fitMatrix.set(matrix);
                break;
            // Places the origin at the view center at unit scale and keeps the previous fitMatrix.
            case ORIGINAL:
                matrix.setTranslate(viewWidth / 2, viewHeight / 2);
                matrix.postScale(1, 1);
                break;
            default:
                fit(Anchor.CENTER);
        }
        // Only the base listener is told, and only if a scale entry changed; FitListeners are not
        // notified by a fit.
        syncScale();
    }

    public boolean hasViewArea() {
        return viewWidth > 0 && viewHeight > 0;
    }

    public boolean isDegenerate() {
        return imageWidth == 0 || imageHeight == 0 || viewWidth == 0 || viewHeight == 0;
    }

    /**
     * Matrix.equals compares every entry exactly, so any pan or zoom away from the fit makes this
     * false.
     */
    public boolean isFitted() {
        return matrix.equals(fitMatrix);
    }

    public boolean hasViewSize(int w, int h) {
        return viewWidth == w && viewHeight == h;
    }

    @Override
    public float pivotX() {
        return viewWidth / 2;
    }

    @Override
    public float pivotY() {
        return viewHeight / 2;
    }

    public void notifyListeners() {
        for (FitListener listener : listeners) {
            listener.onChanged();
        }
    }

    public static final Creator<FitTransform> CREATOR = new Creator<FitTransform>() {
        @Override
        public FitTransform createFromParcel(Parcel in) {
            return new FitTransform(in);
        }

        @Override
        public FitTransform[] newArray(int size) {
            return new FitTransform[size];
        }
    };

    /**
     * To call after matrix was changed directly (with scaleX/scaleY already updated): tells the
     * listeners.
     */
    public void invalidateMatrix() {
        notifyChanged();
        notifyListeners();
    }

    /**
     * Keeps the zoom at or above the fitted size: a matrix scaled below fitMatrix is set back to
     * the fit.
     */
    public void constrainToBounds() {
        if (isDegenerate()) {
            return;
        }
        // Only the x scale entry is compared. For example, with a fit scale of 2 and a current
        // scale of 1.5, the whole matrix, pan included, is replaced by the fit.
        float[] values = new float[9];
        fitMatrix.getValues(values);
        float fitScale = values[Matrix.MSCALE_X];
        matrix.getValues(values);
        if (values[Matrix.MSCALE_X] < fitScale) {
            matrix.set(fitMatrix);
            syncScale();
            notifyListeners();
        }
    }

    public interface FitListener {

        void onChanged();
    }
}
