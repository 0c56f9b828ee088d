/*
 * Recycler adapter that lists saved text styles, one per subdirectory of the system directory,
 * behind a fixed add row at position 0. Each style position maps to item index position minus one,
 * which getStyleItem, onBindViewHolder and both click listeners rely on. Style rows get click,
 * delete and long-press handlers; a long press toggles a single selected row, the only row whose
 * delete button is visible. Previews load lazily: an entry without a project is loaded on a
 * background executor, and the result is stored on the entry for later binds and clicks.
 */
package app.editor.overlay;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solsavex.addtext.ui.TextStyleView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import app.R;
import app.editor.panels.SearchFontFragment;
import app.overlay.text.TextOverlay;
import app.ui.recycler.BaseListAdapter;
import app.ui.recycler.ItemAction;
import app.ui.recycler.ItemListener;
import support.outline.LogMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TextStyleAdapter extends BaseListAdapter {

    /**
     * Caches the preview and delete button views looked up in the inflated row layout.
     */
    public static class StyleViewHolder extends RecyclerView.ViewHolder {

        public TextStyleView preview;
        public View deleteButton;
        public StyleViewHolder(View view) {
            super(view);
            this.preview = view.findViewById(R.id.text_style_preview);
            this.deleteButton = view.findViewById(R.id.style_delete);
        }
    }

    /**
     * The style row's layout id doubles as its view type, so onCreateViewHolder can inflate it
     * directly.
     */
    public final int styleItemType;
    /**
     * Adapter position of the row that shows its delete button, or -1 when no row is selected.
     */
    public int selectedPosition;

    public TextStyleAdapter() {
        this.styleItemType = R.layout.text_style_item;
        new ArrayList<>();
        EditorUtils.dpToPixels(70.0F);
        EditorUtils.dpToPixels(58.0F);
        this.selectedPosition = -1;

        File styleDir = EditorUtils.getSystemDir();
        // Only directories become entries; listFiles returns null when the directory cannot be
        // listed, which leaves the list empty.
        File[] files = styleDir.listFiles(File::isDirectory);
        if (files != null) {
            List<File> fileList = Arrays.asList(files);
            Collections.sort(fileList, new DraftNameComparator(this));
            for (File file : fileList) {
                EditorUtils.FileEntry entry = new EditorUtils.FileEntry(file);
               items.add(entry);
                this.notifyDataSetChanged();
            }
        }
    }

    // Position 0 holds the "add" item, so the list is one longer than the entries
    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is a layout id, so it is passed straight to the inflater.
        StyleViewHolder styleViewHolder = new StyleViewHolder(LogMessage.inflate(parent, viewType, parent, false));
        if (viewType == this.styleItemType) {
            styleViewHolder.itemView.setOnClickListener(new StyleItemClickListener(this, styleViewHolder));
            styleViewHolder.deleteButton.setOnClickListener(new StyleDeleteClickListener(this, styleViewHolder));
            // Long press toggles the selection: pressing the selected row clears it, while
            // pressing another row moves it there. With row 2 selected, a long press on row 4
            // refreshes rows 2 and 4 so the delete buttons swap.
            styleViewHolder.itemView.setOnLongClickListener(v -> {
                int index;
                String name = this.getStyleItem(styleViewHolder.getAdapterPosition()).name;
                // Entries whose name starts with "d_" cannot be selected
                boolean isFixed = name != null && name.startsWith("d_");
                if (isFixed) return false;
                int positionNow = this.selectedPosition;
                if (positionNow == styleViewHolder.getAdapterPosition()) {
                    this.selectedPosition = -1;
                } else {
                    this.selectedPosition = styleViewHolder.getAdapterPosition();
                }
                if (positionNow >= 0) {
                    this.notifyItemRangeChanged(positionNow, 1, null);
                }
                // Returning true consumes the long press even when the selection was cleared.
                if ((index = this.selectedPosition) < 0) return true;
                this.notifyItemRangeChanged(index, 1, null);
                return true;
            });
        } else if (viewType == R.layout.add_save_item) {
            styleViewHolder.itemView.setOnClickListener(v -> {
                ItemListener listener = this.listener;
                if (listener == null) {
                    return;
                }
                // The add row always reports index 0 with the ADD action and no entry.
                listener.onItemAction(0, ItemAction.ADD);
            });
        }
        return styleViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int n) {
        StyleViewHolder styleViewHolder = (StyleViewHolder)holder;
        // The add row has nothing to bind.
        if (this.getItemViewType(n) == this.styleItemType) {
            // Index n - 1 skips the add row at position 0.
            EditorUtils.FileEntry entry = (EditorUtils.FileEntry)this.items.get(n - 1);
            // Only the selected row shows delete.
            styleViewHolder.deleteButton.setVisibility(this.selectedPosition == n ? View.VISIBLE : View.GONE);
            TextOverlay project = entry.project;
            if (project != null) {
                styleViewHolder.preview.setTextOverlayPreview(project);
            } else {
                styleViewHolder.preview.setTextOverlayPreview(null);
                File file = entry.file;
                // Load the preview in the background and show it if the holder still shows this entry
                Task task = Tasks.call(SearchFontFragment.executor, () -> EditorUtils.loadProject(file));
                // Failures are reported on the main thread, and the completion callback then
                // returns without caching anything.
                OnFailureListener failureListener = OverlayManager::reportError;
                task.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener);
                task.addOnCompleteListener(result -> {
                    if (result.getException() != null) {
                        return;
                    }
                    // Storing the project on the entry lets later binds and item clicks skip the
                    // load.
                    entry.project = (TextOverlay)result.getResult();
                    // n is the position captured at bind time; if the holder has since been
                    // rebound to another row, its preview is left alone, though the entry still
                    // keeps the project.
                    if (n == styleViewHolder.getAdapterPosition()) {
                        styleViewHolder.preview.setTextOverlayPreview(entry.project);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the add row; every other position is a style row.
        return position == 0 ? R.layout.add_save_item : this.styleItemType;
    }

    public EditorUtils.FileEntry getStyleItem(int position) {
        // Position 0 would read index -1, which the list rejects, so callers must pass a style row
        // position.
        return (EditorUtils.FileEntry)this.items.get(position - 1);
    }
}
