/*
 * Clears both listener fields of a ColorListAdapter when the watched RecyclerView leaves the
 * window, then unregisters itself, so the adapter stops calling back once the palette is gone.
 */
package app.editor.panels;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AdapterDetachListener implements View.OnAttachStateChangeListener {
    public final ColorListAdapter adapter;
    public final RecyclerView recyclerView;

    /**
     * Only the adapter and the view are kept; the controller argument is not stored.
     */
    public AdapterDetachListener(ColorPanelController controller, ColorListAdapter adapter, RecyclerView colorPalette) {
        this.adapter = adapter;
        this.recyclerView = colorPalette;
    }


    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        adapter.selectionListener = null;
        adapter.listener = null;
        // Once removed, a later re-attach and detach of the same view runs no second cleanup.
        recyclerView.removeOnAttachStateChangeListener(this);
    }
}
