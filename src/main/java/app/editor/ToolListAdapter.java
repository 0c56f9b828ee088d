/*
 * Feeds a RecyclerView with AdjustmentType tools, each shown as a TextView with its label and an
 * icon above the text. Selection state comes from SelectableListAdapter. A tap selects its item
 * through select, and the first item is selected when the adapter is built.
 */
package app.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.videoeditor.R;

import app.ui.recycler.SelectableListAdapter;

import java.util.List;

public class ToolListAdapter extends SelectableListAdapter<AdjustmentType, RecyclerView.ViewHolder> {

    public List<AdjustmentType> items2;

    public static class ToolViewHolder extends RecyclerView.ViewHolder {
        public ToolViewHolder(View holder) {
            super(holder);
        }
    }

    public ToolListAdapter(List<AdjustmentType> items) {
        this.items2 = items;
        // items.get(0) makes a non-empty list a precondition; an empty list throws
        // IndexOutOfBoundsException here.
        super.setItemsAndSelect(items, items.get(0));
    }

    @Override
    public int getItemCount() {
        return this.items2.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ToolViewHolder toolViewHolder =
                new ToolViewHolder(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.tool_item, viewGroup, false));
        toolViewHolder.itemView.setOnClickListener(
                v -> {
                    // The position is read at tap time, so it follows later list changes. Tapping
                    // the item that is already selected does nothing.
                    if (!isSelected(toolViewHolder.getAdapterPosition())) {
                        select(toolViewHolder.getAdapterPosition(), true);
                    }
                });
        return toolViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        RecyclerView.ViewHolder toolViewHolder = viewHolder;
        super.onBindViewHolder(toolViewHolder, i);
        TextView textView = (TextView) toolViewHolder.itemView;
        AdjustmentType adjustmentType = getItem(i);
        // A null item leaves the recycled view showing whatever it last displayed.
        if (adjustmentType != null) {
            textView.setText(adjustmentType.label);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, adjustmentType.iconRes, 0, 0);
        }
    }
}
