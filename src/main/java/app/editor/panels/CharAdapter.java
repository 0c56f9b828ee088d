/*
 * Shows the edited text as a horizontal strip of columns, one bold, centered TextView per
 * character of the host RangeEditor's document, with each column host.charWidth wide.
 */
package app.editor.panels;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.videoeditor.R;
import app.overlay.text.TextOverlay;
import app.editor.overlay.EditorUtils;

/**
 * RecyclerView adapter showing the characters of the edited text, one per column
 */
public class CharAdapter extends RecyclerView.Adapter {

    public final RangeEditor host;

    public CharAdapter(RangeEditor host) {
        this.host = host;
    }

    /**
     * The count is the document's text length, so a missing document or empty text gives no
     * columns at all.
     */
    @Override
    public int getItemCount() {
        TextOverlay activeDoc = host.document;
        if (activeDoc != null) return activeDoc.text.length();
        return 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // The height of -1 is MATCH_PARENT, so every column fills the strip's height.
        view.setLayoutParams(new ViewGroup.LayoutParams(host.charWidth, -1));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(EditorUtils.getThemeColor(parent.getContext(), R.attr.themeElementColor));
        view.setTypeface(Typeface.DEFAULT_BOLD);
        return new RangeEditor.RangeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This reads host.document directly; the count check above is what keeps it from running
        // when there is no document.
        RangeEditor.RangeViewHolder col = ((RangeEditor.RangeViewHolder) holder);
        ((TextView) col.itemView).setText(String.valueOf(host.document.text.charAt(position)));
    }
}
