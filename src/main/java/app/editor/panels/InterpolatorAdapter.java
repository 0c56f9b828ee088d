/*
 * Shows each interpolator item as a square graph labelled with its one-based number, and selects
 * the item that is tapped.
 */
package app.editor.panels;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsavex.addtext.video.InterpolatorView;

import app.ui.recycler.SelectableListAdapter;
import com.velvavo.videoeditor.R;

/**
 * Adapter showing each interpolator as an InterpolatorView graph with its number;
 * clicking an item selects it.
 */
public class InterpolatorAdapter extends SelectableListAdapter {

    public int itemSize;

    public InterpolatorAdapter(int size) {
        super();
        itemSize = size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        InterpolatorHolder holder = new InterpolatorHolder(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.interpolator_visualizer, parent, false));
        // Width and height are both set to itemSize, which replaces the sizes from the layout and
        // makes every cell square.
        holder.itemView.getLayoutParams().width = holder.itemView.getLayoutParams().height = itemSize;
        // The adapter position is read at click time, and select is called with true as its second
        // argument.
        holder.itemView.setOnClickListener(v -> select(holder.getAdapterPosition(), true));
        return holder;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder uHolder, int position) {
        InterpolatorHolder holder = ((InterpolatorHolder) uHolder);
        // The base class binds the holder first, and then the graph and label are filled in.
        super.onBindViewHolder(holder, position);
        // Every item in the list must be an Interpolator, or this cast fails.
        holder.graphView.setInterpolator((Interpolator) getItem(position));
        // Numbers start at one, so position 0 is shown as "1".
        holder.graphId.setText("" + (position + 1));
    }

    public static class InterpolatorHolder extends RecyclerView.ViewHolder {
        public InterpolatorView graphView;
        public TextView graphId;

        public InterpolatorHolder(View itemView) {
            super(itemView);
            graphView = itemView.findViewById(R.id.graph_view);
            graphId = itemView.findViewById(R.id.graph_id);
        }
    }
}
