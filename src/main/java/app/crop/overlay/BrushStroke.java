/*
 * Paints mask strokes from drag gestures onto the editor's mask canvas. onDragStart and onDragMove
 * convert each touch into source-bitmap pixels with toBitmapCoords and extend a smoothed path,
 * redrawing it on every move. onDragEnd commits the path's padded bounds to the editor as a
 * "brush" or "eraser" region and empties the path. attachEditor creates the paints and path and
 * applyPaintStyle sets their width, alpha and blur, so both must run before a drag. A stroke
 * restored from a Parcel has no editor or paints until attachEditor is called.
 */
package app.crop.overlay;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;

import app.core.BaseApplication;
import app.editor.ProjectEditor;
import app.editor.overlay.OverlayManager;
import app.math.FloatMath;
import app.overlay.text.Sticker;

public class BrushStroke
        extends OverlayLayer
        implements Parcelable
{
    //
    // StrokeMode
    //

    public enum StrokeMode { DRAW, ERASE }

    public Paint strokePaint;
    public Paint fillPaint;
    public Path path;
    /**
     * lastPoint is reused scratch for each converted touch; lastX and lastY hold the previous
     * converted point, which becomes the control point of the next curve segment.
     */
    public PointF lastPoint;
    public float lastX, lastY;

    public RectF dirtyRect;

    /**
     * Width range in screen pixels (1dp and 100dp), which applyPaintStyle scales into bitmap
     * pixels.
     */
    public float minWidth;
    public float maxWidth;
    public float alpha;

    public StrokeMode mode;
    public MaskEditorState editor;
    public float softness;
    public float pressure;

    /**
     * New strokes start in ERASE mode, which onDragEnd reports as "eraser".
     */
    public BrushStroke(MaskEditorState editor) {
        attachEditor(editor);
        this.mode = StrokeMode.ERASE;
    }

    /**
     * Reads fields in the order writeToParcel wrote them; the editor, paints and path stay null
     * here.
     */
    public BrushStroke(Parcel in) {
        pressure = in.readFloat();
        alpha = in.readFloat();
        softness = in.readFloat();
        mode = (StrokeMode) in.readSerializable();
    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public void onHistoryPoint(float x, float y) {
        // ignore
    }

    @Override
    public void onTap(float x, float y) {
        // ignore
    }

    /**
     * Maps a view point in place to source-bitmap pixels. It inverts the active overlay's combined
     * matrix, shifted by the overlay bounds' top-left, to get overlay-local coordinates, then
     * scales by bitmap width over bounds width. Example: a bitmap 2000 wide and bounds 500 wide
     * give scale 4, so local (100, 50) becomes (400, 200). Without an editor host or editor model
     * the point is left unchanged.
     */
    public final void toBitmapCoords(PointF p) {
        if (editor.editorHost != null) {
            OverlayManager editorModel = ((ProjectEditor)editor.editorHost).editorModel;
            if (editorModel != null) {
                Sticker layer = editorModel.activeOverlay;
                layer.computeBounds(editor.bounds, true);
                Matrix transform = layer.transform.getCombinedMatrix();
                transform.preTranslate(editor.bounds.left, editor.bounds.top);
                transform.invert(editor.matrix);
                float pts[] = new float[] { p.x, p.y };
                editor.matrix.mapPoints(pts);
                float scale = 1.0f * editor.sourceBitmap.getWidth() / editor.bounds.width();
                p.set(pts[0] * scale, pts[1] * scale);
            }
        }
    }

    public void attachEditor(MaskEditorState editor) {
        this.editor = editor;
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setAntiAlias(true);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        path = new Path();
        lastPoint = new PointF();
        dirtyRect = new RectF();

        minWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1.f,
                BaseApplication.appContext.getResources().getDisplayMetrics()
        );
        maxWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                100.f,
                BaseApplication.appContext.getResources().getDisplayMetrics()
        );
    }

    /**
     * Stroke width is FloatMath.lerp(minWidth, maxWidth, pressure) times the same
     * bitmap-over-bounds scale that toBitmapCoords uses. Alpha 0..1 is truncated to 0..255, so 0.5
     * gives 127. The blur radius is (1 - softness) times the width, capped at 128: softness 0.75
     * with width 40 gives 10, and softness 1 removes the filter. With applyBlur false the mask
     * filters stay as they were. Without a source bitmap nothing changes.
     */
    public final void applyPaintStyle(boolean applyBlur) {
        Bitmap sourceBitmap = editor.sourceBitmap;
        if (sourceBitmap != null) {
            float scale = 1.0f * sourceBitmap.getWidth() / editor.getBounds().width();
            float strokeWidth = FloatMath.lerp(minWidth, maxWidth, pressure) * scale;
            float blurRadius = Math.min((1f - softness) * strokeWidth, 128f);
            int alphaInt = (int)(alpha * 255);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setAlpha(alphaInt);
            if (applyBlur) {
                if (softness < 1f && blurRadius > 0f) {
                    strokePaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER));
                } else {
                    strokePaint.setMaskFilter(null);
                }
            }
            fillPaint.setAlpha(alphaInt);
            // The fill blur uses the unscaled width halved, not the bitmap-scaled width.
            blurRadius = Math.min((1f - softness) * FloatMath.lerp(minWidth, maxWidth, pressure) / 2f, 128f);
            if (applyBlur) {
                if (softness < 1f && blurRadius > 0f) {
                    fillPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER));
                } else {
                    fillPaint.setMaskFilter(null);
                }
            }
        }
    }

    @Override
    public void onDragStart(float x, float y) {
        lastPoint.set(x, y);
        toBitmapCoords(lastPoint);
        path.moveTo(lastPoint.x, lastPoint.y);
        lastX = lastPoint.x;
        lastY = lastPoint.y;
    }

    @Override
    public void onDragMove(float x, float y) {
        lastPoint.set(x, y);
        // Points outside the touch view are ignored
        View view = editor.editorView;
        boolean outside;
        if (view != null) {
            // The test uses raw view coordinates, before conversion, against the editor view's
            // size.
            outside = lastPoint.x < 0f || lastPoint.x > view.getWidth()
                    || lastPoint.y < 0f || lastPoint.y > editor.editorView.getHeight();
        } else {
            outside = false;
        }
        if (outside) {
            return;
        }
        toBitmapCoords(lastPoint);
        // A path holding only the moveTo counts as empty, so the first move adds a straight line.
        // Later moves add a quadratic curve with the previous point as control, each ending at the
        // midpoint of the previous and current points. Example: previous (0,0) and current (10,0)
        // give a line to (5,0); then current (20,10) gives a curve via (10,0) to (15,5).
        if (path.isEmpty()) {
            path.lineTo((lastPoint.x + lastX) / 2, (lastPoint.y + lastY) / 2);
        } else {
            path.quadTo(lastX, lastY, (lastPoint.x + lastX) / 2, (lastPoint.y + lastY) / 2);
        }
        lastX = lastPoint.x;
        lastY = lastPoint.y;
        Canvas canvas = editor.maskCanvas;
        // The mask is cleared and the whole path redrawn on each move, so overlapping segments are
        // painted once at the stroke's alpha instead of stacking.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawPath(path, strokePaint);
        editor.drawComposite();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(pressure);
        dest.writeFloat(alpha);
        dest.writeFloat(softness);
        dest.writeSerializable(mode);
    }

    public static final Creator<BrushStroke> CREATOR = new Creator<BrushStroke>() {
        @Override
        public BrushStroke createFromParcel(Parcel source) {
            return new BrushStroke(source);
        }

        @Override
        public BrushStroke[] newArray(int size) {
            return new BrushStroke[size];
        }
    };

    @Override
    public void onDragEnd(float x, float y) {
        // Pads the path bounds by the full stroke width on each side and rounds outward to whole
        // pixels; a zero-width or zero-height result commits nothing.
        path.computeBounds(this.dirtyRect, true);
        dirtyRect.inset(-strokePaint.getStrokeWidth(), -strokePaint.getStrokeWidth());

        Rect rect = new Rect();
        dirtyRect.roundOut(rect);
        if (rect.width() > 0 && rect.height() > 0) {
            String mode;
            if (this.mode == StrokeMode.DRAW) {
                mode = "brush";
            } else {
                mode = "eraser";
            }

            editor.commitRegion(
                    rect,
                    mode
            );
        }
        path.rewind();
    }
}
