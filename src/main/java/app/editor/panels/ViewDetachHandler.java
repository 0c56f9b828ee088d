/*
 * Commits the history change of the tone panel once its view detaches. It compares the overlay's
 * color at that point with the color captured when the panel opened, and applies the saved
 * snapshot only if they differ, so opening and closing the panel without an edit leaves history
 * untouched.
 */
package app.editor.panels;

import android.view.View;

import app.editor.overlay.EditorHost;
import app.history.HistoryAction;
import app.overlay.text.Sticker;

public class ViewDetachHandler extends ViewAttachListener {

    public final View view;
    public final int index;
    public final ColorPickerController.ColorIndexProvider listener;
    public final Sticker colorGroup;
    public final ViewUpdater host;
    public final EditorHost target;
    public final HistoryAction loader;

    public ViewDetachHandler(ColorPickerController controller, View view, int index, ColorPickerController.ColorIndexProvider listener,
                             Sticker colorGroup, ViewUpdater host, EditorHost target, HistoryAction loader) {
        this.view = view;
        this.index = index;
        this.listener = listener;
        this.colorGroup = colorGroup;
        this.host = host;
        this.target = target;
        this.loader = loader;
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Unregistering first makes the handler run only once, even if the view is attached again.
        view.removeOnAttachStateChangeListener(this);
        if (index != listener.getColor(colorGroup)) {
            // Uses the snapshot taken when the panel opened as the state before the change.
            host.applyState(target, loader, colorGroup);
        }
    }
}
