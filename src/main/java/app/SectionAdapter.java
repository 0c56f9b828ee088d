/*
 * Puts header rows ahead of the selectable items of SelectableListAdapter and shifts positions so
 * item indexes skip them. headerViewTypes maps an adapter position to a layout id used as the view
 * type, and onCreateViewHolder inflates the view type directly as a layout. Creation and binding
 * both cast the adapter to TransitionPanel.TransitionAdapter and its holders to TransitionHolder,
 * so a subclass must be that adapter. Binding fills transition thumbnails from a cache file or
 * asks the panel to generate them.
 */
package app;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;
import com.solsavex.addtext.ui.EditorSeekBar;

import app.editor.TransitionPanel;
import app.gl.param.Param;
import app.transition.TransitionType;
import app.ui.recycler.SelectableListAdapter;

import app.editor.StorageUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Common section adapter.
 * <p>
 * Header positions map to their own view types; all other positions use the default view type.
 */
public abstract class SectionAdapter<T, VH extends RecyclerView.ViewHolder>
        extends SelectableListAdapter<T, VH> {

    /**
     * Keys are adapter positions of headers and values their layout ids; the map size is the
     * offset between adapter positions and item indexes.
     */
    public HashMap<Integer, Integer> headerViewTypes = new HashMap<>();

    public int defaultViewType;

    public SectionAdapter(int defaultViewType) {
        this.defaultViewType = defaultViewType;
    }

    @Override
    public int getItemCount() {
        // Example: one header and 10 items give 11 rows.
        return super.getItemCount() + headerViewTypes.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is a layout resource id, both for headers and for defaultViewType.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        TransitionPanel.TransitionAdapter adapter = (TransitionPanel.TransitionAdapter) this;
        TransitionPanel.TransitionHolder holder = new TransitionPanel.TransitionHolder(view);
        if (viewType == R.layout.transition_item) {
            View itemView = holder.itemView;
            List transitions = adapter.items;
            itemView.setOnClickListener(clicked -> adapter.onItemClick(holder, transitions, clicked));
        } else if (viewType == R.layout.sel_image_button) {
            // The button layout is stretched to the row width with 14 dp margins on every side.
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams)
                        view.getLayoutParams());
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                int padding = StorageUtils.dpToPx(App.application, 14);
                params.setMargins(padding, padding, padding, padding);
            }
            EditorSeekBar seekBar = adapter.seekBar;
            view.setOnClickListener(clicked -> adapter.resetSelection(seekBar, clicked));
        }
        return (VH) holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        super.onBindViewHolder(holder, position);
        // Only a header at adapter position 0 gets the close icon.
        if (headerViewTypes.containsKey(position)) {
            if (holder.getAdapterPosition() == 0) {
                ((ImageView) holder.itemView).setImageResource(R.drawable.ic_close_24dp);
            }
        } else {
            TransitionPanel.TransitionAdapter adapter = (TransitionPanel.TransitionAdapter) this;
            TransitionPanel.TransitionHolder transitionHolder = (TransitionPanel.TransitionHolder) holder;
            TransitionType type = adapter.getItem(transitionHolder.getAdapterPosition());
            View paramsIndicator = transitionHolder.settingsButton;
            Pair<String, Param>[] params = type.params;
            // The settings indicator shows only for the selected type, and only when it has
            // parameters.
            paramsIndicator.setVisibility((params != null && params.length > 0)
                    && adapter.isSelected(transitionHolder.getAdapterPosition()) ? View.VISIBLE : View.GONE);
            File file = adapter.panel.transitionFiles.cacheFile(type);
            if (file.exists()) {
                RequestCreator request = Picasso.get().load(file);
                request.placeholder(R.drawable.thumb_placeholder);
                request.into(transitionHolder.preview, null);
            } else {
                transitionHolder.preview.setImageResource(R.drawable.thumb_placeholder);
                Boolean requested = adapter.panel.typeStates.get(type);
                // Marking the type false before posting keeps later binds from posting loadPreview
                // again while the file is still missing.
                if (requested == null) {
                    // Generate the missing thumbnail only once per type
                    adapter.panel.typeStates.put(type, false);
                    adapter.panel.uiHandler.post(() -> adapter.loadPreview(type));
                } else {
                    requested.booleanValue();
                }
            }
        }
    }

    @Override
    public void selectItem(T item, boolean isSelect) {
        int position = items.indexOf(item);
        // Adds the header count so the selection hits the adapter row, e.g. item 0 with one header
        // selects row 1.
        super.select(headerViewTypes.size() + position, isSelect);
    }

    @Override
    public int getItemViewType(int position) {
        Integer viewType = headerViewTypes.get(position);
        return (viewType != null) ? viewType : defaultViewType;
    }

    @Override
    public T getItem(int position) {
        // Example: with one header, row 1 maps to item 0.
        return super.getItem(position - headerViewTypes.size());
    }
}
