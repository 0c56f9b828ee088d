/*
 * Snaps a RecyclerView to the nearest item as LinearSnapHelper does and, each time a snap view is
 * looked up, reports that item's adapter position through the callback.
 */
package app.editor.panels;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SnapPositionHelper extends LinearSnapHelper {
    public final RecyclerView recyclerView;
    public final ValueCallback callback;


    public SnapPositionHelper(RecyclerView colorPalette, ValueCallback callback) {
        this.recyclerView = colorPalette;
        this.callback = callback;
    }

    /**
     * Passes holder.getAdapterPosition() of the snapped view to the callback; nothing is reported when there is no
     * view or holder.
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View snapItem = super.findSnapView(layoutManager);
        if (snapItem != null) {
            RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(snapItem);
            if (holder != null) {
                // The callback fires on every lookup, not only when the position changes, so it
                // can receive the same position more than once.
                callback.onValue(holder.getAdapterPosition());
                holder.getAdapterPosition();
            }
        }
        return snapItem;
    }
}
