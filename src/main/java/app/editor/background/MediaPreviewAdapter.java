/*
 * Binds each MediaData to a square thumbnail tile with a duration label, reading durations through
 * MediaEditorState.getDuration so trim overrides show. A click selects the tile, and the touch
 * listener may start a drag through the held ItemTouchHelper. A partial bind with payload
 * "progress" enlarges the label once and refreshes its text, and "finish" scales it back. The
 * animating flag is shared by all holders and keeps the enlarge animation from restarting on every
 * progress update.
 */
package app.editor.background;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.velvavo.project.MediaData;
import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;

import app.editor.StorageUtils;
import app.ui.recycler.SelectableListAdapter;
import app.util.ObjectUtils;
import app.media.image.loader.thumb.ThumbnailLoader;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class MediaPreviewAdapter extends SelectableListAdapter {
    public final MediaEditorState state;
    public final Context context;
    public final ItemTouchHelper touchHelper;
    /**
     * Four dp in pixels, added on each side of the label when sizing its enlarged scale.
     */
    public int padding = StorageUtils.dpToPx(App.appContext, 4.0F);
    public boolean animating = false;

    public MediaPreviewAdapter(MediaEditorState state, Context context, ItemTouchHelper touchHelper) {
        this.state = state;
        this.context = context;
        this.touchHelper = touchHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.square_image_preview, parent, false);
        MediaEditorState.MediaViewHolder viewHolder = new MediaEditorState.MediaViewHolder(view);

        viewHolder.durationText.setTextSize(11.0F);
        //click listener to select the item
        viewHolder.itemView.setOnClickListener(v -> select(viewHolder.getAdapterPosition(), true));

        //touch listener to drag the item
        viewHolder.itemView.setOnTouchListener(new DragTouchListener(this, viewHolder));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaEditorState.MediaViewHolder mediaHolder = (MediaEditorState.MediaViewHolder) holder;
        super.onBindViewHolder(mediaHolder, position);
        MediaData item = (MediaData) getItem(position);

        Uri uri = Uri.parse(item.getMediaUri());
        RequestCreator request = ThumbnailLoader.load(App.appContext, uri, item.getMimeType());
        // Thumbnails are loaded at 60 by 60 pixels and centre cropped to fill the square.
        request.resize(60, 60);
        request.centerCrop();
        request.into(mediaHolder.thumbnail, null);
        mediaHolder.durationText.setText(StorageUtils.formatDuration(state.getDuration((MediaData) getItem(position))));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        MediaEditorState.MediaViewHolder mediaHolder = (MediaEditorState.MediaViewHolder) holder;
        //for drag events
        if (!ObjectUtils.isEmpty(payloads)) {
            // When several payloads are coalesced, only the most recent one decides the update.
            Object last = payloads.get(payloads.size() - 1);
            if ("progress".equals(last)) {
                //dragging now
                if (!animating) {
                    // Pivot at the label's bottom-right corner, so it grows up and to the left
                    // from there.
                    mediaHolder.durationText.setPivotX(mediaHolder.durationText.getWidth());
                    mediaHolder.durationText.setPivotY(mediaHolder.durationText.getHeight());
                    float width = mediaHolder.itemView.getWidth() * 1f;
                    int i1 = mediaHolder.durationText.getWidth();
                    // Scales the padded label to the item's width. For example, item 120 px, label
                    // 40 px and padding 8 give 120 / (40 + 16) ≈ 2.14.
                    float scaleFactor = width / (i1 + (padding * 2));
                    mediaHolder.durationText.animate().scaleX(scaleFactor).scaleY(scaleFactor).start();
                    animating = true;
                }
                //update progress
                mediaHolder.durationText.setText(StorageUtils.formatDuration(state.getDuration((MediaData) getItem(position))));
            } else if ("finish".equals(last)) {
                //scale back down
                mediaHolder.durationText.animate().scaleX(1).scaleY(1).start();
                // Cleared so the next "progress" payload animates the label up again.
                animating = false;
            }
        } else {
            // An empty payload list means a full rebind through the two-argument overload.
            onBindViewHolder(mediaHolder, position);
        }
    }
}
