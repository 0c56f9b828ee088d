/*
 * Masks an already drawn sticker with a bitmap. Its paint uses DST_IN, which keeps existing pixels
 * only where the bitmap is opaque. The bitmap is loaded from the FileBackedBitmap on first draw
 * and turned into a shader once. It is then stretched over the sticker's bounds each frame, and
 * position is ignored.
 */
package app.ui.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import app.galtatec.FileBackedBitmap;
import app.overlay.text.Sticker;

import java.util.concurrent.atomic.AtomicBoolean;

public class BitmapMask implements AnimationDrawer {

    public FileBackedBitmap source;
    public BitmapShader shader;
    public Matrix.ScaleToFit scaleType = Matrix.ScaleToFit.FILL;
    public RectF shaderRect = new RectF();
    public Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    public Matrix matrix = new Matrix();
    public RectF dstRect = new RectF();
    public AtomicBoolean loading = new AtomicBoolean();
    public boolean clipEnabled = true;

    public BitmapMask(FileBackedBitmap source) {
        this.source = source;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }


    /**
     * CLAMP repeats edge pixels beyond the bitmap; shaderRect records the bitmap size for the
     * mapping in draw.
     */
    public final void buildShader(Bitmap b) {
        this.shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        shaderRect.set(0, 0, b.getWidth(), b.getHeight());

    }


    @Override
    public void drawBounds(Canvas canvas, RectF bounds, float position) {

    }

    @Override
    public void draw(Canvas canvas, Sticker sticker, float position) {
        boolean ready = true;
        // Until a bitmap is available, each draw returns without drawing and retries. Once the
        // shader exists, the source is not read again.
        if (shader == null) {
            source.ensureLoaded();
            Bitmap b = source.bitmap;
            if (b != null) {
                buildShader(b);
            } else {
                ready = false;
            }

        }
        if (!ready) {
            return;
        }
        sticker.computeBounds(dstRect, true);
        // FILL stretches the bitmap to the bounds without keeping its aspect ratio.
        matrix.setRectToRect(shaderRect, dstRect, scaleType);

        this.shader.setLocalMatrix(matrix);
        if (clipEnabled) {
            // drawPaint would cover the whole canvas. The clip confines it to dstRect, and restore
            // drops the clip.
            canvas.save();
            canvas.clipRect(dstRect);
            canvas.drawPaint(paint);
            canvas.restore();
        } else {
            canvas.drawRect(dstRect, paint);
        }


    }
}
