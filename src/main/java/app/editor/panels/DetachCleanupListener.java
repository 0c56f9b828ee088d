/*
 * One-shot cleanup run when the color panel's root view leaves the window. It unregisters itself
 * first, so it fires only once, then applies the recorded change through ViewUpdater.colorUpdater
 * only when the overlay's shadow blur differs from the value captured at construction and the
 * target sticker's color, read through TextColorPanel.colorOf, still equals the captured index.
 */
package app.editor.panels;

import android.view.View;

import app.history.OverlayChangeAction;
import app.overlay.text.Sticker;
import app.overlay.text.TextOverlay;

public class DetachCleanupListener extends ViewAttachListener {
    public final int startIndex;
    public final TextOverlay editor;
    public final int index;
    public final Sticker target;
    public final OverlayChangeAction anim;
    public final TextColorPanel.PanelContext host;
    public final ColorPanelBinder.PanelViews holder;

    public DetachCleanupListener(TextColorPanel.PanelContext host, ColorPanelBinder.PanelViews views, int startIndex, TextOverlay editor, int index, Sticker anim, OverlayChangeAction st) {
        this.host = host;
        this.holder = views;
        this.startIndex = startIndex;
        this.editor = editor;
        this.index = index;
        this.target = anim;
        this.anim = st;
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        holder.root.removeOnAttachStateChangeListener(this);

        if (startIndex != editor.state.shadowBlurPercent) {
            if (index == TextColorPanel.colorOf(host.panel, target)) {
                ViewUpdater.colorUpdater.applyState(host.editorHost, anim, target);
            }
        }
    }
}
