/*
 * Keeps a sticker's own placement matrix relative to a parent FitTransform, whose matrix is
 * applied after it to give the full mapping. Translations arrive as deltas in the parent's output
 * space and are divided by the parent's scale before being posted onto the element matrix. placeAt
 * fits the sticker's width and height into the parent's view rectangle inset by a margin, and
 * pivots are the sticker's center in its own units. The Parcel and TransformData constructors
 * leave parent and element null, so both must be assigned before placing, translating or mapping.
 */
package app.geometry;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;

import app.overlay.text.Sticker;

public class ElementTransform extends TransformBase {

    public Sticker element;
    public FitTransform parent;
    public Matrix combinedMatrix = new Matrix();
    public Matrix inverseMatrix = new Matrix();

    public ElementTransform() {

    }

    public ElementTransform(FitTransform fitTransform) {
        parent = fitTransform;
    }

    public ElementTransform(Parcel in) {
        super(in);
    }

    public ElementTransform(TransformData data) {
        super(data);
    }

    /**
     * Maps pointF2 through the inverse of the combined element-then-parent matrix and writes the
     * result into pointF, leaving pointF2 unchanged; inverseMatrix is a reused field, overwritten
     * on each call.
     */
    public final void mapPointInverse(PointF pointF, PointF pointF2) {
        float[] coords = {pointF.x, pointF.y};
        float[] coords2 = {pointF2.x, pointF2.y};
        getCombinedMatrix().invert(inverseMatrix);
        inverseMatrix.mapPoints(coords, coords2);
        pointF.set(coords[0], coords[1]);
    }

    /**
     * Clears any earlier pan, zoom and rotation before placing. Example for CENTER: a 100×50
     * sticker, a 1000×800 view and margin 100 give a target of 800×600, a uniform scale of min(8,
     * 12) = 8, and a placement at y 200..600; syncScale then stores 8 in scaleX and scaleY.
     */
    public void placeAt(Anchor anchor, float margin) {
        matrix.reset();
        rotation = 0;
        switch (anchor) {
            case CENTER:
                float parentWidth = parent.viewWidth;
                float parentHeight = parent.viewHeight;
                RectF src = new RectF(0, 0, element.getWidth(), element.getHeight());
                RectF target = new RectF(1 * margin, 1 * margin, parentWidth - margin, parentHeight - margin);
                matrix.setRectToRect(src, target, Matrix.ScaleToFit.CENTER);
                matrix.preTranslate(0, 0);
                break;
            // ORIGINAL, the only other anchor, is placed the same way as CENTER.
            default:
                placeAt(Anchor.CENTER, margin);
                break;
        }
        syncScale();
    }

    @Override
    public float pivotX() {
        return element.getWidth() / 2f;
    }

    @Override
    public float pivotY() {
        return element.getHeight() / 2f;
    }

    /**
     * Converts a delta into the element's units. With a parent scale of 2, a delta of 10 moves the
     * element matrix by 5.
     */
    public void translateXBy(float mapped) {
        matrix.postTranslate(mapped / parent.scaleX, 0);
    }

    public void translateYBy(float dy) {
        matrix.postTranslate(0, dy / parent.scaleY);
    }

    /**
     * The element matrix is applied first and the parent matrix after it. The returned object is
     * the shared combinedMatrix field, overwritten on every call, so a caller that keeps it must
     * copy it.
     */
    public Matrix getCombinedMatrix() {
        combinedMatrix.set(matrix);
        combinedMatrix.postConcat(parent.matrix);
        return combinedMatrix;
    }

    public float getTotalScaleX() {
        return scaleX * parent.scaleX;
    }

    public float getTotalScaleY() {
        return scaleY * parent.scaleY;
    }

    /**
     * A restored instance holds only the base matrix, scales and rotation; element and parent stay
     * null.
     */
    public static final Creator<ElementTransform> CREATOR = new Creator<ElementTransform>() {
        @Override
        public ElementTransform createFromParcel(Parcel in) {
            return new ElementTransform(in);
        }

        @Override
        public ElementTransform[] newArray(int size) {
            return new ElementTransform[size];
        }
    };
}
