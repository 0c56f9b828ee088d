/*
 * Recycler adapter for a checkable list of font files, each item a Pair of the File and its
 * Typeface. Every row shows the sample text drawn in that typeface, the file name and a checkbox;
 * tapping the row or the checkbox toggles the row's selection in the base SelectableListAdapter.
 */
package app.editor.panels;

import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsavex.addtext.ui.editor.font.FontPreviewTextView;

import com.velvavo.videoeditor.R;
import app.ui.recycler.SelectableListAdapter;

import java.io.File;

public class FontAdapter extends SelectableListAdapter {
    /**
     * Sample string drawn in every preview row; it is read on each bind.
     */
    public String text;

    public FontAdapter(String text) {
        this.text = text;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.font_result_item, parent, false);
        FontViewHolder holder = new FontViewHolder(itemView);
        // The position is read at click time through getAdapterPosition, since the row may have
        // moved since it was created.
        itemView.setOnClickListener(v -> {
            toggleSelection(holder.getAdapterPosition());
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FontViewHolder customHolder = (FontViewHolder) holder;
        // The listener is cleared before setChecked so restoring a recycled row's state does not
        // fire toggleSelection; the new listener is attached afterwards.
        customHolder.checkBox.setOnCheckedChangeListener(null);
        // Positions absent from selectedPositions count as unchecked.
        customHolder.checkBox.setChecked(selectedPositions.get(position, false));
        customHolder.checkBox.setOnCheckedChangeListener((v, ischeck) -> {
            toggleSelection(customHolder.getAdapterPosition());
        });
        TextView previewText = customHolder.previewText;
        // Items must be Pair<File, Typeface>; any other item type fails these casts.
        Typeface typeface = (Typeface) ((Pair) getItem(position)).second;
        previewText.setText(this.text);
        previewText.setTypeface(typeface);
        customHolder.nameText.setText(((File) ((Pair) getItem(position)).first).getName());

    }

    public static class FontViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public FontPreviewTextView previewText;
        public TextView nameText;

        public FontViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.font_checkbox);
            previewText = itemView.findViewById(R.id.font_textview);
            nameText = itemView.findViewById(R.id.font_textview_small);
        }
    }
}
