/*
 * Abstract base for a tool bound to one Sticker: subclasses supply draw and onTouch and share the
 * touch points, scratch arrays, dirty flag and listener held here. checkDoubleTap stamps each tap
 * with System.nanoTime and calls the listener's onEdit on a quick second tap; the listener must be
 * an OverlayManager.OverlayDragListener, since it is cast to one.
 */
package app.rotate;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import app.editor.overlay.OverlayManager;
import app.overlay.text.Sticker;

public abstract class BaseTool<T extends Sticker> {
    public boolean enabled = true;
    public final PointF downPoint = new PointF();
    public final PointF currentPoint = new PointF();
    public boolean dirty;
    public Sticker.StateListener listener;
    public final T target;
    public final float[] mappedCurrent = new float[2];
    public final float[] mappedDown = new float[2];

    public long lastTapTime;

    public BaseTool(T target) {
        this.target = target;
    }

    public abstract void draw(Canvas canvas);

    public abstract void onTouch(MotionEvent event);


    public boolean checkDoubleTap() {
        if (listener != null) {
            long now = System.nanoTime();
            // Two taps within 250 ms count as a double tap.
            if (now - lastTapTime < 250_000_000) {
                ((OverlayManager.OverlayDragListener) listener).onEdit(target);
                // Reset to 0 so a third quick tap starts a new pair rather than firing again.
                lastTapTime = 0;
                return true;
            }
            lastTapTime = now;
        }
        return false;
    }


}
