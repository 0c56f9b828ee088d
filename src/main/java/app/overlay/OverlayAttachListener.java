/*
 * Tears down a TargetOverlay when its view leaves the window. It unregisters itself and the touch
 * observer, releases the bitmap, and nulls the view and listener.
 */
package app.overlay;

import android.view.View;

import app.editor.panels.ViewAttachListener;

public class OverlayAttachListener extends ViewAttachListener {
    public final TargetOverlay owner;

    public OverlayAttachListener(TargetOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        owner.overlayView.removeOnAttachStateChangeListener(this);
        owner.overlayView.setTouchObserver(null);

        owner.release();

        // Setting this to null makes the observer's posted removal and its later null checks find
        // no view.
        owner.overlayView = null;
        owner.listener = null;
    }
}
