/*
 * Lists a fixed series of float values in a RecyclerView, formats each with a printf pattern, and
 * sends the tapped value to an optional ValueCallback.
 */
package app.editor.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.videoeditor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView adapter listing count float values (start + index * step), shown with the given format.
 */
public class FloatListAdapter extends RecyclerView.Adapter {

    public List<Float> values = new ArrayList<>();
    public final float step;
    public float start;
    public final String format;
    public ValueCallback<Float> listener;
    public int itemLayout = R.layout.simple_textview;

    public FloatListAdapter(float start, float step, String format, int count) {
        this.start = start;
        this.step = step;
        this.format = format;
        // The list is still empty here, so the loop fills indices 0 to count-1. For example, start
        // 0.5, step 0.25 and count 3 give 0.5, 0.75 and 1.0.
        int size = values.size();
        for (int i = size; i < count; i++) {
            values.add(i * this.step + this.start);
        }
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextHolder holder = new TextHolder(LayoutInflater.from(
                parent.getContext()).inflate(itemLayout, parent, false));

        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than at bind time, so it follows any later
            // moves of the holder. A null listener makes clicks do nothing.
            if (listener != null) listener.onValue(values.get(holder.getAdapterPosition()));
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextHolder defH = ((TextHolder) holder);
        ((TextView) defH.itemView).setText(String.format(Locale.US, format, values.get(position)));
    }


    public static class TextHolder extends RecyclerView.ViewHolder {

        public TextHolder(View itemView) {
            super(itemView);
        }

    }

}
