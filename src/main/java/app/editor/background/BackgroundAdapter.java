/*
 * Feeds a RecyclerView of background images in which adapter position 0 is a gallery-picker button
 * and each later position shows one stored image path, one place behind its index in the
 * underlying list. Tapping a thumbnail first records an undo snapshot on the host tool. If the
 * image is not already selected, the tap then builds an image background in the wrap mode chosen
 * in the radio group, hands it to the GL view and marks the position selected. The host's
 * apply-all button is shown after any thumbnail tap. setSelectedInfo lets a caller insert a path
 * so that it appears in the list.
 */
package app.editor.background;

import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.velvavo.glsurface.BackgroundT;
import com.velvavo.glsurface.VideoBaseGlSurfaceView;
import com.velvavo.project.VideoBackground;
import com.velvavo.videoeditor.EditorActivity;
import com.velvavo.videoeditor.R;
import com.velvavo.views.MyRadioGroup;

import app.editor.StorageUtils;
import app.editor.overlay.EditorUtils;
import app.ui.recycler.SelectableListAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class BackgroundAdapter extends SelectableListAdapter<String, RecyclerView.ViewHolder> {
    public final BackgroundTool host;
    public final MyRadioGroup modeGroup;
    public final int padding;
    public final int itemSize;
    public int galleryViewType = R.layout.background_panel;

    public BackgroundAdapter(BackgroundTool host, int padding, MyRadioGroup modeGroup, int dimensionPixelSize) {
        this.host = host;
        this.padding = padding;
        this.modeGroup = modeGroup;
        itemSize = dimensionPixelSize;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the gallery button, so even an empty list shows one item.
        return super.getItemCount()+1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BackgroundTool.ThumbViewHolder holder;
        // getItemViewType returns galleryViewType only for position 0, and layout resource ids
        // double as view type ids.
        if(viewType == galleryViewType) {
            final AppCompatTextView choose = new AppCompatTextView(parent.getContext());
            // -2 is wrap_content for both width and height.
            choose.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
            choose.setText(R.string.gen_gallery);
            choose.setPadding(padding, padding, padding, padding);
            choose.setGravity(Gravity.CENTER);
            choose.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_arrow_up_24dp, 0, 0);
            TextViewCompat.setCompoundDrawableTintList(choose, ColorStateList.valueOf(EditorUtils.getThemeColor(parent.getContext(), R.attr.themeElementColor)));
            holder = new BackgroundTool.ThumbViewHolder(choose);
            choose.setOnClickListener(v -> {
                EditorActivity editor = ((EditorActivity.EditorPanelHost) host.editorActivity).editor;
                // The player's current window index is passed to the picker as text.
                StorageUtils.startPicker(editor, 1, 102, String.valueOf(editor.player.getCurrentWindowIndex()));
            });
        } else {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.square_image_preview_2, parent, false);
            BackgroundTool.ThumbViewHolder thumbHolder = new BackgroundTool.ThumbViewHolder(inflate);
            thumbHolder.itemView.setOnClickListener(v -> {
                // The snapshot is pushed on every tap, even when the tapped image is already
                // selected and nothing else changes.
                this.host.pushUndoSnapshot();
                // The position is read when the click happens, not when the holder is created,
                // because a holder can be rebound to other positions.
                if(!isSelected(thumbHolder.getAdapterPosition())) {
                    VideoBaseGlSurfaceView glView = host.glView;
                    String item = getImagePath(thumbHolder.getAdapterPosition());
                    int checkedId = modeGroup.getCheckedRadioButtonId();
                    // Any id other than p_mirror or p_repeat, including -1 when no button is
                    // checked, falls through to "clamp".
                    String mode = checkedId == R.id.p_mirror ? "mirror"
                            : checkedId == R.id.p_repeat ? "repeat" : "clamp";
                    VideoBackground background = new VideoBackground(BackgroundT.IMAGE_BITMAP, item);
                    background.setMode(mode);
                    glView.setImageBG(background);
                    select(thumbHolder.getAdapterPosition(), true);
                }
                host.showApplyAllButton(2);
            });
            holder = thumbHolder;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder d1, int i) {
        BackgroundTool.ThumbViewHolder holder = (BackgroundTool.ThumbViewHolder) d1;
        // The superclass binding runs for every position, the gallery button included.
        super.onBindViewHolder(holder, i);
        // position 0 is the gallery button
        if (i>0) {
            // Adapter position i shows list index i-1, so position 3 loads the third path, resized
            // to an itemSize square and center-cropped.
            String item = super.getItem(i - 1);
            RequestCreator request = Picasso.get().load(item);
            request.resize(itemSize, itemSize);
            request.centerCrop();
            request.into(holder.thumb, null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position==0 ? galleryViewType : R.layout.square_image_preview_2;
    }

    @Override
    public void clearSelection() {
        // Passing -1 tells the listener that nothing is selected now.
        super.clearSelection();
        if(selectionListener != null)
            selectionListener.onSelectionChanged(-1);
    }

    @Override
    public String getItem(int position) {
        // This takes an adapter position, not a list index; position 1 returns the first path.
        return super.getItem(position-1);
    }

    public String getImagePath(int position) {
        // This applies the same one-place shift as getItem, and the thumbnail click handler uses
        // it.
        return super.getItem(position-1);
    }

    /** The path of the selected image, or null when none is selected. */
    public String getSelectedImage() {
        return getSelectedItem();
    }

    /**
     * Puts the image path at the given list index (moving it there if it is already listed), so
     * the media's current background image is shown even when it is not among the loaded ones.
     */
    public void setSelectedInfo(String info, int index) {
        if (info == null || info.isEmpty()) {
            return;
        }
        // Removing the path first keeps it from being listed twice when it is already present.
        items.remove(info);
        // The index is a list index clamped to 0..size; for a three-path list, 10 appends at the
        // end and -2 inserts first, just after the gallery button.
        items.add(Math.min(Math.max(0, index), items.size()), info);
        // A full refresh is used because the removal and insertion can shift many rows.
        notifyDataSetChanged();
    }

}
