/*
 * One-shot: reports false to the callback on detach and unregisters, so a later re-attach and
 * detach of the view reports nothing.
 */
package app.editor.panels;

import android.view.View;

/**
 * Notifies the callback with false once the view is detached.
 */
public class ViewDetachListener implements View.OnAttachStateChangeListener {
    /**
     * Must not be null, since onValue is called without a check.
     */
    public final ValueCallback listener;

    public ViewDetachListener(ValueCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        listener.onValue(false);
        v.removeOnAttachStateChangeListener(this);
    }
}
