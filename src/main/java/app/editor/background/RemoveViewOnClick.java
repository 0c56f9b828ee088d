/*
 * On click, removes the icon from its container and then runs the callback, so the callback sees
 * the container without the icon.
 */
package app.editor.background;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class RemoveViewOnClick implements View.OnClickListener {

    private final ViewGroup container;

    private final ImageView icon;
    private final Runnable callback;

    public RemoveViewOnClick(ViewGroup container, ImageView icon, Runnable callback) {
        this.container = container;
        this.icon = icon;
        this.callback = callback;
    }

    @Override
    public final void onClick(View it) {
        Runnable runnable = this.callback;
        container.removeView(icon);
        runnable.run();
    }
}
