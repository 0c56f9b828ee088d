/*
 * Supplies a strip of frame thumbnails, one per durationMillis of the timeline's length, each
 * priority pixels wide. Binding maps an item's time onto the media item containing it and loads
 * that frame: Picasso loads still images, and other media go to the VideoPreloader, whose file is
 * then handed to the ThumbnailLoader. Each view's tag holds the task it currently shows, so late
 * results for a recycled view are dropped. refresh, which the constructor also calls, recomputes
 * the count and rebuilds the timeline's item offsets.
 */
package app.editor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.project.MediaData;
import com.velvavo.videoeditor.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.media.player.MimeTypes;
import video.preload.ThumbnailLoader;
import video.preload.VideoPreloader;

import java.util.HashSet;

public class ThumbnailAdapter extends RecyclerView.Adapter {
    /**
     * Number of thumbnails; set only by refresh.
     */
    public int itemCount;
    public final VideoPreloader imageLoader;
    public final ThumbnailLoader thumbnailCallback;
    public TimingConfig timingConfig;
    public PlaylistController timeline;

    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public ThumbnailViewHolder(View itemView) {
            super(itemView);
        }
    }

    public ThumbnailAdapter(VideoPreloader imageLoader2, TimingConfig timingConfig2, PlaylistController timeline2, ThumbnailLoader thumbnailCallback2) {
        new HashSet<>();
        this.imageLoader = imageLoader2;
        this.timingConfig = timingConfig2;
        this.timeline = timeline2;
        this.thumbnailCallback = thumbnailCallback2;
        refresh();
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ImageView imageView = new ImageView(viewGroup.getContext());
        // Every thumbnail is priority pixels wide, which is why getContentWidth is itemCount times
        // priority.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(this.timingConfig.priority, -1));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ThumbnailViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        final ImageView imageView = (ImageView) holder.itemView;
        imageView.setImageResource(R.drawable.thumb_placeholder);
        PlaylistController timeline = this.timeline;
        // The loop subtracts media durations. With items of 3000 and 2000 ms, item 4 (4000 ms)
        // lands 1000 ms into the second item. Item 5 (5000 ms) lands at 2000 ms, which equals the
        // last item's length, so it is clamped to that end.
        long position = i * this.timingConfig.durationMillis;
        int count = timeline.getItemCount();
        ThumbnailTask thumbnailTask;
        // With no media, the view keeps the placeholder.
        if (count > 0) {
            // find the media item that contains this thumbnail's time, clamped to the last one
            int index = 0;
            while (true) {
                long duration = timeline.project.getMediaAt(index).getDuration();
                if (position < duration) {
                    break;
                }
                if (index == count - 1) {
                    position = duration;
                    break;
                }
                position -= duration;
                index++;
            }
            MediaData data = timeline.project.getMediaAt(index);
            // The frame time adds the media item's own start offset.
            thumbnailTask = new ThumbnailTask(data.getMediaUri(), data.getStart() + position, data.getMimeType());
        } else {
            thumbnailTask = null;
        }

        // Drop any image load still pending for this view and mark which task it now shows.
        Picasso.get().cancelRequest(imageView);
        imageView.setTag(thumbnailTask);
        final ThumbnailTask currentTask = thumbnailTask;
        if (thumbnailTask != null) {
            if (MimeTypes.isImage(thumbnailTask.mimeType)) {
                final RequestCreator imageRequest = Picasso.get().load(thumbnailTask.uri);
                // Still images are fetched at a fixed 60×60 and centre-cropped.
                imageRequest.resize(60, 60);
                imageRequest.centerCrop();
                imageRequest.into(imageView, null);
            } else {
                // Other media are requested by uri and time, keyed by the holder's hash code.
                this.imageLoader.enqueue(
                    thumbnailTask.uri,
                    Long.valueOf(thumbnailTask.position),
                    holder.hashCode(),
                    file -> {
                        // Drops the result if the view has since been bound to another task.
                        if (imageView.getTag() == currentTask) {
                            thumbnailCallback.load(file, imageView);
                        }
                    }
                );
            }
        }
    }

    public int getContentWidth() {
        return this.itemCount * this.timingConfig.priority;
    }

    public void refresh() {
        // Rounded rather than truncated, so 10500 ms at 1000 ms per item gives 11 items.
        this.itemCount = Math.round((((float) this.timeline.getTotalDuration()) * 1.0f) / ((float) this.timingConfig.durationMillis));
        this.timeline.rebuildItemOffsets(this.timingConfig);
    }
}
