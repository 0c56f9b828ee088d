package app.editor.panels;

import android.view.View;
import android.view.ViewGroup;

import d.e.b.c.k.d_2;
import d.e.b.c.k.i_2;

public final class RemoveViewListener implements d_2 {
    private final ViewGroup container;
    private final View view;
    private final Runnable action;

    public RemoveViewListener(ViewGroup container, View view, Runnable action) {
        this.container = container;
        this.view = view;
        this.action = action;
    }

    /**
     * The view is removed before the action runs, so the action sees the container without it.
     */
    @Override
    public final void a(i_2 tab) {
        this.container.removeView(this.view);
        this.action.run();
    }
}
