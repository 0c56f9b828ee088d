package app.editor.background;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import b.s.e.o;

import com.velvavo.project.MediaData;
import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;

import app.editor.core.StorageUtils;
import app.ui.recycler.SelectableListAdapter;
import app.util.ObjectUtils;
import app.media.image.loader.thumb.ThumbnailLoader;
import d.n.a.y;

import java.util.List;

public class MediaPreviewAdapter extends SelectableListAdapter {
    public final MediaEditorState state;
    public final Context context;
    public final o touchHelper;
    /**
     * 4dp on each side of the duration text, used when scaling it up to span the tile.
     */
    public int padding = StorageUtils.dpToPx(App.context, 4.0F);
    /**
     * One flag for the whole adapter, not per holder. The scale-up starts once per drag, and
     * "finish" clears it.
     */
    public boolean animating = false;

    public MediaPreviewAdapter(MediaEditorState state, Context context, o touchHelper) {
        this.state = state;
        this.context = context;
        this.touchHelper = touchHelper;
    }

    @Override
    public RecyclerView.d0 a(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.square_image_preview, parent, false);
        MediaEditorState.MediaViewHolder viewHolder = new MediaEditorState.MediaViewHolder(view);

        viewHolder.durationText.setTextSize(11.0F);
        //click listener to select the item
        viewHolder.a.setOnClickListener(v -> select(viewHolder.c(), true));

        //touch listener to drag the item
        viewHolder.a.setOnTouchListener(new DragTouchListener(this, viewHolder));
        return viewHolder;
    }

    @Override
    public void a(RecyclerView.d0 holder, int position) {
        MediaEditorState.MediaViewHolder mediaHolder = (MediaEditorState.MediaViewHolder) holder;
        super.a(mediaHolder, position);
        MediaData item = (MediaData) getItem(position);

        Uri uri = Uri.parse(item.getMediaUri());
        y request = ThumbnailLoader.load(App.context, uri, item.getMimeType());
        request.b.a(60, 60);
        request.a();
        request.a(mediaHolder.thumbnail, null);
        mediaHolder.durationText.setText(StorageUtils.formatDuration(state.getDuration((MediaData) getItem(position))));
    }


    @Override
    public void a(RecyclerView.d0 holder, int position, List payloads) {
        // A non-empty payload list is a partial update from the trim bar, and only its last
        // payload counts. An empty list falls back to a full rebind.
        MediaEditorState.MediaViewHolder mediaHolder = (MediaEditorState.MediaViewHolder) holder;
        //for drag events
        if (!ObjectUtils.isEmpty(payloads)) {
            Object last = payloads.get(payloads.size() - 1);
            if ("progress".equals(last)) {
                //dragging now
                if (!animating) {
                    // Pivot at the bottom-right corner, so the text grows up and to the left.
                    mediaHolder.durationText.setPivotX(mediaHolder.durationText.getWidth());
                    mediaHolder.durationText.setPivotY(mediaHolder.durationText.getHeight());
                    float width = mediaHolder.a.getWidth() * 1f;
                    int i1 = mediaHolder.durationText.getWidth();
                    // Text plus padding on both sides spans the tile width. Example: a 120px tile
                    // with 40px text and 10px padding gives 120 / 60 = 2.0.
                    float scaleFactor = width / (i1 + (padding * 2));
                    mediaHolder.durationText.animate().scaleX(scaleFactor).scaleY(scaleFactor).start();
                    animating = true;
                }
                //update progress
                mediaHolder.durationText.setText(StorageUtils.formatDuration(state.getDuration((MediaData) getItem(position))));
            } else if ("finish".equals(last)) {
                //scale back down
                mediaHolder.durationText.animate().scaleX(1).scaleY(1).start();
                animating = false;
            }
        } else {
            a(mediaHolder, position);
        }
    }
}
