/*
 * Shows a list of text items in rows that are themselves TextViews, inflated from layoutId, and
 * selects a row when it is tapped.
 */
package app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.videoeditor.R;

import app.ui.recycler.SelectableListAdapter;

public class TextItemAdapter extends SelectableListAdapter {

    /**
     * Can be replaced before views are created; the layout's root must be a TextView because the
     * holder casts it.
     */
    public int layoutId = R.layout.just_text;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextViewHolder holder = new TextViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        holder.itemView.setOnClickListener(view -> {
            // A tap on a row that is already selected does nothing.
            if (!isSelected(holder.getAdapterPosition())) {
                select(holder.getAdapterPosition(), true);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TextViewHolder holder = (TextViewHolder) viewHolder;
        // The base class binds the selection state; each item must be a CharSequence to be shown.
        super.onBindViewHolder(holder, position);
        holder.textView.setText((CharSequence) getItem(position));
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }
}
