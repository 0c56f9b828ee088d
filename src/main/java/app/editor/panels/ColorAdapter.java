/*
 * Shows a list of colour ints as swatches in a caller-chosen layout and reports taps to the
 * listener as ITEM with the colour as data. In single mode a tap selects the swatch. In
 * multiSelect mode, tapping a selected swatch clears the whole selection and tapping any other
 * swatch selects it. Binding paints each swatch and shows its selector only when the position is
 * selected.
 */
package app.editor.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.videoeditor.R;
import app.ui.recycler.ItemAction;
import app.ui.recycler.SelectableListAdapter;

public class ColorAdapter extends SelectableListAdapter {
    public boolean multiSelect;
    public int layoutRes;

    /**
     * Items are added in array order, so position n holds colorArray[n]. multiSelect starts off
     * and can be switched on by setting the field.
     */
    public ColorAdapter(int[] colorArray, int layoutRes) {
        for (int color : colorArray) {
            this.addItem(color);
        }
        this.layoutRes = layoutRes;
        multiSelect = false;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final ColorViewHolder holder = new ColorViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));

        holder.itemView.setOnClickListener(view -> {
            final int position = holder.getAdapterPosition();
            // In single mode the listener is told before the selection changes. In multiSelect
            // mode it is told after, so it sees the updated selection.
            if (!multiSelect && listener != null) {
                listener.onItemAction(position, ItemAction.ITEM, getItem(position) /* data */);
            }

            // The whole selection is cleared here, not only the tapped position.
            if (multiSelect && isSelected(position)) {
                clearSelection();
            } else {
                select(position, true);
            }

            if (multiSelect && listener != null) {
                listener.onItemAction(position, ItemAction.ITEM, getItem(position) /* data */);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder super_holder, int position) {
        ColorViewHolder holder = (ColorViewHolder) super_holder;
        super.onBindViewHolder(holder, position);
        // A position of -1 would have no item, so binding is skipped for it.
        if (position != -1) {
            final int color = (int) getItem(position);
            // Color 0 stands for transparent and shows a checkered tile
            if (color == 0) {
                holder.circleView.setBackgroundResource(R.drawable.tile_checkers_portrait);
            } else {
                holder.circleView.setBackgroundColor(color);
            }

            // Positions with no entry in the selection map count as unselected, and their selector
            // is removed from layout with GONE.
            if (selectedPositions.get(position, false)) {
                holder.selectorView.setVisibility(View.VISIBLE);
            } else {
                holder.selectorView.setVisibility(View.GONE);
            }
        }
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public View circleView;
        public View selectorView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            this.circleView = itemView.findViewById(R.id.circle_view);
            this.selectorView = itemView.findViewById(R.id.selector);
        }
    }
}
