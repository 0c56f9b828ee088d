package app.editor.panels;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SnapPositionHelper extends b.s.e.v {
    public final RecyclerView recyclerView;
    public final ValueCallback callback;


    public SnapPositionHelper(RecyclerView colorPalette, ValueCallback callback) {
        this.recyclerView = colorPalette;
        this.callback = callback;
    }

    /**
     * Passes holder.c() of the snapped view to the callback; nothing is reported when there is no
     * view or holder.
     */
    @Override
    public View b(RecyclerView.o layoutManager) {
        View snapItem = super.b(layoutManager);
        if (snapItem != null) {
            RecyclerView.d0 holder = recyclerView.findContainingViewHolder(snapItem);
            if (holder != null) {
                callback.onValue(holder.c());
                holder.c();
            }
        }
        // The snapped view is returned unchanged, so snapping behaves as in the base class.
        return snapItem;
    }
}
