package app.editor.background;

import android.content.res.ColorStateList;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import b.b.q.z;

import com.velvavo.glsurface.BackgroundT;
import com.velvavo.glsurface.VideoBaseGlSurfaceView;
import com.velvavo.project.VideoBackground;
import com.velvavo.videoeditor.EditorActivity;
import com.velvavo.videoeditor.EditorActivity$f;
import com.velvavo.videoeditor.R;
import com.velvavo.views.MyRadioGroup;

import app.editor.MediaUtils;
import app.editor.overlay.EditorUtils;
import app.ui.recycler.SelectableListAdapter;

import d.n.a.u;
import d.n.a.y;

/**
 * Position 0 is a gallery button, so every image position is shifted by one against the underlying
 * list.
 */
public class BackgroundAdapter extends SelectableListAdapter {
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
        // Adds one row for the gallery button; an empty list still shows that button.
        return super.getItemCount()+1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BackgroundTool.ThumbViewHolder holder;
        if(viewType == galleryViewType) {
            final z choose = new z(parent.getContext());
            choose.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
            choose.setText(R.string.gen_gallery);
            choose.setPadding(padding, padding, padding, padding);
            choose.setGravity(Gravity.CENTER);
            choose.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_arrow_up_24dp, 0, 0);
            MediaSessionCompat.a(choose, ColorStateList.valueOf(EditorUtils.getThemeColor(parent.getContext(), R.attr.themeElementColor)));
            holder = new BackgroundTool.ThumbViewHolder(choose);
            choose.setOnClickListener(v -> {
                EditorActivity editor = ((EditorActivity$f) host.editorActivity).editor;
                MediaUtils.startPicker(editor, 1, 102, String.valueOf(editor.player.B()));
            });
        } else {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.square_image_preview_2, parent, false);
            BackgroundTool.ThumbViewHolder thumbHolder = new BackgroundTool.ThumbViewHolder(inflate);
            thumbHolder.itemView.setOnClickListener(v -> {
                // The snapshot is pushed before the selection check, so tapping an already
                // selected thumbnail still records one.
                this.host.pushUndoSnapshot();
                if(!isSelected(thumbHolder.getAdapterPosition())) {
                    VideoBaseGlSurfaceView glView = host.glView;
                    String item = getImagePath(thumbHolder.getAdapterPosition());
                    int checkedId = modeGroup.getCheckedRadioButtonId();
                    // Any other checked id, including -1 when nothing is checked, falls back to
                    // "clamp".
                    String mode = checkedId == R.id.p_mirror ? "mirror"
                            : checkedId == R.id.p_repeat ? "repeat" : "clamp";
                    VideoBackground background = new VideoBackground(BackgroundT.IMAGE_BITMAP, item);
                    background.setMode(mode);
                    glView.setImageBG(background);
                    select(thumbHolder.getAdapterPosition(), true);
                }
                // Shown on every tap, whether or not the background changed.
                host.showApplyAllButton(2);
            });
            holder = thumbHolder;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder d1, int i) {
        BackgroundTool.ThumbViewHolder holder = (BackgroundTool.ThumbViewHolder) d1;
        super.onBindViewHolder(holder, i);
        // position 0 is the gallery button
        if (i>0) {
            // Shifted by one for the gallery row: position 3 shows underlying item 2.
            String item = (String) super.getItem(i - 1);
            y request = u.a().a(item);
            request.b.a(itemSize, itemSize);
            request.a();
            request.a(holder.thumb, null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position==0 ? galleryViewType : R.layout.square_image_preview_2;
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        // -1 is reported as the position once nothing is selected.
        if(listener2 != null)
            listener2.onSelectionChanged(-1);
    }

    @Override
    public Object getItem(int position) {
        // Same shift as getImagePath; position 0 asks the superclass for index -1.
        return (String) super.getItem(position-1);
    }

    public String getImagePath(int position) {
        return (String) super.getItem(position-1);
    }

}
