/*
 * Full-size touch layer for the colour picker. It draws the thumb on top of its normal content and
 * sends touches to the gesture dispatcher.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.solsavex.addtext.ui.TouchInterceptView;

public class OverlayTouchView extends TouchInterceptView {
    public final TargetOverlay owner;

    public OverlayTouchView(TargetOverlay owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        owner.colorPicker.draw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps touches from reaching any child views.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once the observer is cleared on detach, touches are no longer consumed and fall through
        // to views underneath.
        if (touchObserver != null) {
            gestureDispatcher.dispatch(event);
            return true;
        }

        return false;
    }
}
