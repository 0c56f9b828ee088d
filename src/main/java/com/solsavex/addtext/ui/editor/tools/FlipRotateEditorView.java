/*
 * Shows a bitmap under a transform matrix, fitted and centered in the view, over a tiled checker
 * pattern wherever the result is transparent. setImage keeps the full bitmap, draws from a copy
 * shrunk to at most 2048 px per side, and fits the full image bounds into the view. onDraw scales
 * that copy back to full size, so transformMatrix and fitMatrix both work in full-image
 * coordinates. transformMatrix, rotationAngle and flipped survive state saving through SavedState.
 */
package com.solsavex.addtext.ui.editor.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.velvavo.videoeditor.R;
import androidx.customview.view.AbsSavedState;

public class FlipRotateEditorView extends View
{
    /**
     * Shared by every instance; bitmap filtering smooths the copy when drawMatrix enlarges it.
     */
    public static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public Paint clearPaint;
    public Paint checkerPaint;
    public Bitmap scaledBitmap;
    /**
     * Full-size bitmap from setImage; imageBounds, drawMatrix and getTransformedBitmap are sized
     * from it, while only scaledBitmap is drawn.
     */
    public Bitmap originalBitmap;
    public int rotationAngle;

    public boolean flipped;

    public Rect clipRect = new Rect();

    public float zoomScale;
    /**
     * Maps full-image coordinates into the view, centered with the aspect ratio kept.
     */
    public Matrix fitMatrix = new Matrix();
    public Matrix transformMatrix = new Matrix();
    public Matrix drawMatrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public Matrix bitmapMatrix = new Matrix();
    public RectF imageBounds = new RectF();

    public FlipRotateEditorView(Context context)
    {
        this(context, null);
    }

    public FlipRotateEditorView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FlipRotateEditorView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        new RectF();
        zoomScale = 1.0f;
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        // CLEAR mode makes shapes drawn with this paint erase the pixels they cover to
        // transparent.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        Bitmap checker = BitmapFactory.decodeResource(getResources(), R.drawable.tile_checkers);
        checkerPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        checkerPaint.setShader(new BitmapShader(checker, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        // DST_ATOP keeps pixels already drawn and fills only where the destination is transparent,
        // so the checker, drawn last, appears behind the image.
        checkerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
    }

    public int getRotationAngle() {
        return rotationAngle;
    }

    public Matrix getTransformMatrix() {
        return transformMatrix;
    }

    public Bitmap getTransformedBitmap()
    {
        // An identity transform returns the full bitmap itself rather than a copy; otherwise a new
        // bitmap of the whole source is rendered through bitmapMatrix.
        if (originalBitmap != null && !(transformMatrix.isIdentity())) {
            return Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), bitmapMatrix, false);
        } else {
            return originalBitmap;
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (originalBitmap == null) {
            return;
        }

        // Scales the shrunk copy back to full-image size: a 4000x3000 image drawn from a 2048x1536
        // copy scales by 4000/2048 = 1.953 on both axes.
        drawMatrix.setScale((float) originalBitmap.getWidth() / scaledBitmap.getWidth(),
                (float) originalBitmap.getHeight() / scaledBitmap.getHeight());
        // Moving the image centre to the origin makes transformMatrix and zoomScale act about the
        // centre before it is moved back.
        drawMatrix.postTranslate(-originalBitmap.getWidth() / 2f, -originalBitmap.getHeight() / 2f);
        drawMatrix.postConcat(transformMatrix);
        drawMatrix.postScale(zoomScale, zoomScale);
        drawMatrix.postTranslate(originalBitmap.getWidth() / 2f, originalBitmap.getHeight() / 2f);

        canvas.save();
        canvas.concat(fitMatrix);

        // fill the area with full transparent

        canvas.save();
        canvas.concat(drawMatrix);
        // Erases the area the image covers in the same drawMatrix space, so transparent bitmap
        // pixels later show the checker rather than earlier drawing.
        canvas.drawRect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), clearPaint);
        canvas.restore();

        // draw bitmap
        canvas.drawBitmap(scaledBitmap, drawMatrix, bitmapPaint);

        canvas.restore();

        // draw the checker pattern behind the image
        if (checkerPaint != null) {
            // Covers the whole current clip, not just the image area.
            canvas.getClipBounds(clipRect);
            canvas.drawRect(clipRect, checkerPaint);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        SavedState s = (SavedState) state;
        super.onRestoreInstanceState(s.getSuperState());

        // The restored Matrix object itself becomes transformMatrix; savedMatrix and bitmapMatrix
        // receive copies of its values.
        transformMatrix = s.matrix;
        savedMatrix.set(transformMatrix);
        bitmapMatrix.set(transformMatrix);

        rotationAngle = s.rotation;
        flipped = s.flipped;
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        return new SavedState(super.onSaveInstanceState(), this);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (imageBounds != null && !imageBounds.isEmpty()) {
            fitMatrix.setRectToRect(imageBounds, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
    }

    public void setImage(Bitmap bitmap)
    {
        if (bitmap != null) {

            originalBitmap = bitmap;
            imageBounds.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());

            Bitmap b = originalBitmap;
            int mx = 2048;

            // downscale large images, keeping the aspect ratio
            if ((b.getWidth() > mx) || (b.getHeight() > mx)) {
                int width;
                int height;

                if (b.getWidth() > b.getHeight()) {
                    width = mx;
                    height = b.getHeight() * mx / b.getWidth();
                } else {
                    width = b.getWidth() * mx / b.getHeight();
                    height = mx;
                }

                try {
                    // If scaling throws NullPointerException, b stays the original and the full
                    // bitmap is drawn.
                    b = Bitmap.createScaledBitmap(originalBitmap, width, height, false);
                } catch (NullPointerException e) {

                }
            }

            scaledBitmap = b;

            RectF bounds = new RectF(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
            // A view already laid out gets no onSizeChanged for the new image, so it is fitted here.
            fitMatrix.setRectToRect(imageBounds, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            invalidate();
        }
    }

    public static class SavedState extends AbsSavedState
    {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int i) {
                return new SavedState[i];
            }
        };

        public Matrix matrix;
        public int rotation;
        public boolean flipped;

        /**
         * Reads in the order writeToParcel writes: super state, the nine matrix values, the
         * rotation, then flipped as 1 or 0.
         */
        public SavedState(Parcel source) {
            super(source);

            float[] values = new float[9];
            source.readFloatArray(values);
            matrix = new Matrix();
            matrix.setValues(values);

            rotation = source.readInt();
            flipped = source.readInt() == 1;
        }

        public SavedState(Parcelable state, FlipRotateEditorView editor)
        {
            super(state);
            // Holds the editor's transformMatrix object, not a copy; its values are taken only
            // when writeToParcel flattens it to nine floats.
            this.matrix = editor.transformMatrix;
            this.rotation = editor.rotationAngle;
            this.flipped = editor.flipped;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(getSuperState(), flags);

            float[] values = new float[9];
            matrix.getValues(values);
            dest.writeFloatArray(values);
            dest.writeInt(rotation);
            dest.writeInt(flipped ? 1 : 0);
        }
    }
}
