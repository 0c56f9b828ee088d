/*
 * Turns drag gestures on the overlay view into synthetic touch events for the colour-picker thumb,
 * so dragging anywhere moves the thumb. onGestureStart places a virtual pointer at the view's
 * centre, offset down by the thumb radius. Each onPan moves it by the drag delta. onGestureEnd
 * sends an ACTION_UP that commits the colour, releases the bitmap and removes the view. Events are
 * only acted on while the owner is active.
 */
package app.overlay;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.colorpicker.ColorPickerThumb;

import com.solsavex.addtext.ui.TouchInterceptView;

public class OverlayTouchObserver implements TouchInterceptView.TouchObserver {
    public float currentX;
    public float currentY;
    public final TargetOverlay owner;

    public OverlayTouchObserver(TargetOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void onGestureStart() {
        currentX = owner.overlayView.getWidth() / 2f;
        // Starting one thumb radius below the centre keeps the first synthetic move from jumping
        // the thumb.
        currentY = owner.overlayView.getHeight() / 2f + ColorPickerThumb.radius;
    }

    @Override
    public void onPan(float dx, float dy) {
        // The move is dispatched at the new position before the stored position advances. For
        // example, from (50, 60) a pan of (5, -2) sends (55, 58) and then stores it.
        dispatchSyntheticTouch(MotionEvent.ACTION_MOVE, currentX + dx, currentY + dy);
        owner.overlayView.invalidate();

        currentX += dx;
        currentY += dy;
    }

    /**
     * Builds a one-off MotionEvent at the current time and recycles it on every path, including
     * when the owner is inactive.
     */
    public final void dispatchSyntheticTouch(int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        MotionEvent synthetic = MotionEvent.obtain(time, time, action, x, y, 0);
        if (owner.active) {
            float xx = synthetic.getX();
            float yy = synthetic.getY();
            int actionMasked = synthetic.getActionMasked();
            // ACTION_UP reports the final colour with false as the second argument, whereas live
            // samples use true, and then ends the session. Other actions drive the thumb.
            if (actionMasked == MotionEvent.ACTION_UP) {
                if (owner.listener != null) {
                    owner.listener.setColor(owner.colorPicker.color, false);
                }
                owner.release();
            } else {
                owner.colorPicker.onTouch(synthetic.getActionMasked(), xx, yy);
            }
        }
        synthetic.recycle();
    }

    @Override
    public void onGestureEnd() {
        // The coordinates are ignored because ACTION_UP never reaches the thumb.
        dispatchSyntheticTouch(MotionEvent.ACTION_UP, 0f, 0f);
        if (owner.overlayView != null) {
            // Removal is posted, not done directly, so the view is not detached from its parent
            // during its own touch dispatch.
            owner.overlayView.post(() -> {
                View view = owner.overlayView;
                if (view != null) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        parent.removeView(view);
                    }
                }
            });
        }
    }

    @Override
    public void onPointerUp(float x, float y) {

    }
}
