/*
 * Holds one colour-picking session over a bitmap. show() takes ownership of the bitmap, centres
 * the thumb, reads the initial colour and builds a touch view as tall as the bitmap, wiring its
 * observer and detach listener. While active, the thumb samples pixels and forwards each colour to
 * the listener. release() ends the session once and recycles the bitmap, so callers must not use
 * the bitmap after that.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.solsavex.addtext.ui.TouchInterceptView;
import com.velvavo.videoeditor.R;

import app.colorpicker.ColorPickerThumb;
import app.core.BaseApplication;
import app.ui.colorpicker.ColorCallback;

public class TargetOverlay {
    public Bitmap bitmap;
    public boolean active;
    public ColorPickerThumb colorPicker;
    public ColorCallback listener;
    public TouchInterceptView overlayView;

    public TargetOverlay(Context context) {
        VectorDrawableCompat drawable = VectorDrawableCompat.create(
                context.getResources(),
                R.drawable.ic_target,
                null);
        colorPicker = new ColorPickerThumb(drawable, new ColorPickerThumb.ColorSampler() {
            @Override
            public int sampleColor(int x, int y) {
                // Coordinates are clamped to the bitmap, so a drag past an edge samples the edge
                // pixel. For a 100-pixel-wide bitmap, x = -5 reads column 0 and x = 120 reads
                // column 99.
                int safeX = Math.min(Math.max(x, 0), bitmap.getWidth() - 1);
                int safeY = Math.min(Math.max(y, 0), bitmap.getHeight() - 1);
                int color = bitmap.getPixel(safeX, safeY);
                if (listener != null) {
                    listener.setColor(color, true);
                }
                return color;
            }
        });
    }

    /**
     * Only an active session is torn down, so repeated calls from the observer and the detach
     * listener recycle the bitmap once.
     */
    public void release() {
        if (!active) {
            return;
        }
        active = false;

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void show(Bitmap bitmap, ColorCallback listener) {
        // Any previous session is released first, so its bitmap is recycled before this one
        // replaces it.
        release();

        this.bitmap = bitmap;
        active = true;
        colorPicker.touchPoint.set(
                bitmap.getWidth() / 2f,
                this.bitmap.getHeight() / 2f);
        // The initial colour is the centre pixel, matching the thumb's starting point. For a
        // 300×200 bitmap, that is pixel (150, 100).
        colorPicker.color = this
                .bitmap
                .getPixel(this.bitmap.getWidth() / 2, this.bitmap.getHeight() / 2);

        this.listener = listener;

        int height = bitmap.getHeight();

        overlayView = new OverlayTouchView(this, BaseApplication.appContext);
        overlayView.setWillNotDraw(false);
        // The tag is set so other code can recognize this view by its tag.
        overlayView.setTag("don_t_close");
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        overlayView.setLayoutParams(layoutParams);

        overlayView.setTouchObserver(new OverlayTouchObserver(this));

        overlayView.addOnAttachStateChangeListener(new OverlayAttachListener(this));
    }
}
