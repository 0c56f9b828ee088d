/*
 * Shows color swatches loaded from an integer array resource, one CircleView per item. It reports
 * taps to the adapter's listener after updating the selection. A tap on the selected swatch clears
 * the selection only when allowDeselect is true; otherwise that tap reselects it.
 */
package app.ui.swatches;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.BaseApplication;
import app.R;
import app.ui.recycler.ItemAction;
import app.ui.recycler.SelectableListAdapter;

import com.solsavex.common.CircleView;

public class ColorSwatchAdapter extends SelectableListAdapter<Integer, ColorSwatchAdapter.SwatchHolder> {
    public int itemLayoutId;
    public boolean multiSelect = false;
    public boolean allowDeselect;

    public ColorSwatchAdapter(int colorArrayId, int layoutId) {
        super();
        // Colors keep the resource's order, and each is added as an Integer item.
        int[] colors = BaseApplication.appContext.getResources().getIntArray(colorArrayId);
        for (int i : colors)
            addItem(i);
        itemLayoutId = layoutId;
        allowDeselect = false;
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SwatchHolder holder = new SwatchHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false));

        holder.itemView.setOnClickListener(v -> {
            // With no listener, the tap is dropped entirely and the selection stays as it was.
            if (listener == null) return;
            final int pos = holder.getAdapterPosition();
            /* Allow deselect of color. */
            if (allowDeselect && isSelected(pos))
                clearSelection();
            else {
                select(pos, true);
            }
            // The listener runs after the selection change, so it sees the new state.
            listener.onItemAction(pos, ItemAction.ITEM, getItem(pos));
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(final ColorSwatchAdapter.SwatchHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Position -1 means there is no item to draw.
        if (position == -1) return;
        holder.swatchView.setFillColor(getItem(position));
    }

    public static class SwatchHolder extends RecyclerView.ViewHolder {
        public CircleView swatchView;

        public SwatchHolder(View view) {
            super(view);

            swatchView = view.findViewById(R.id.circle_view);
        }

    }
}
