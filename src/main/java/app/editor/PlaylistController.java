/*
 * Maps the project's media list onto an ExoPlayer playlist, one window per item, and converts
 * between global project time in milliseconds and a window index plus position. buildMediaSources
 * creates an image source or a progressive source for each item, clipped to the item's trim when
 * present. It also links each item to an effect by its global time. Global positions come either
 * from MediaData durations (indexForPositionFrom, positionOfIndex) or from the player's timeline
 * (seekTo, updateStartOffset), and startOffset caches the current window's start for
 * getGlobalPosition. Seeks notify the registered PositionListeners, and a seek stored in
 * pendingSeek is applied the next time playback starts.
 */
package app.editor;

import android.content.Context;
import android.net.Uri;

import com.velvavo.project.EffectItem;
import com.velvavo.project.MediaData;
import com.velvavo.transcoder.TrimParams;

import app.edit.MediaUtils;
import app.edit.ProjectEditor;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Assertions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaylistController {

    public SimpleExoPlayer player;
    public ProjectEditor project;
    /**
     * Keyed by the slot index computed in rebuildItemOffsets, and a later item boundary in the
     * same slot replaces an earlier one.
     */
    public HashMap<Integer, ItemOffset> itemOffsets = new HashMap<>();
    public boolean hasImage;
    /**
     * -1 means no seek is pending.
     */
    public long pendingSeek = -1;

    public PlaylistController(SimpleExoPlayer player, ProjectEditor project) {
        this.player = player;
        this.project = project;
    }

    public int getCurrentIndex() {
        return player.getCurrentWindowIndex();
    }

    public int indexForPosition(long pos) {
        return indexForPositionFrom(pos, 0);
    }

    /**
     * Durations are summed from zero even when fromIndex is above zero, so pos is measured from
     * the start of item fromIndex. With durations 3000, 2000 and 4000 and fromIndex 0, pos 4000
     * gives 1, and pos 3000 also gives 1 because a boundary belongs to the later item. A pos past
     * the end gives the last index, and an empty list gives -1.
     */
    public int indexForPositionFrom(long pos, int fromIndex) {
        List<MediaData> medias = project.getMedias();
        long start = 0;
        for (int i = fromIndex; i < medias.size(); i++) {
            MediaData d = medias.get(i);
            long end = start + d.getDuration();
            if (end > pos)
                return i;
            start = end;
        }
        return medias.size() - 1;
    }

    /**
     * Sums the durations of the items before index; for example, 3000 and 2000 give 5000 for index
     * 2, and index 0 gives 0.
     */
    public long positionOfIndex(int index) {
        List<MediaData> medias = project.getMedias();
        long start = 0;
        for (int i = 0; i < index; i++) {
            MediaData d = medias.get(i);
            long end = start + d.getDuration();
            start = end;
        }
        return start;
    }

    public static class ItemOffset {
        public int offset;

        public ItemOffset(MediaData media, int offset) {
            this.offset = offset;
            media.isImage();
        }
    }
    /**
     * Global start, in milliseconds, of the player's current window, written only by
     * updateStartOffset.
     */
    public long startOffset;

    public long globalPositionOf(Player holder) {
        return startOffset + holder.getCurrentPosition();
    }

    public List<MediaSource> buildMediaSources(Context appContext) {
        // Running sum of the earlier items' durations, giving each item's global start for effect
        // matching.
        long pos = 0;
        final List<MediaData> medias = project.getMedias();
        final List<MediaSource> mediaSources = new ArrayList<>();
        for (final MediaData m : medias) {
            assignEffects(m, pos);
            MediaSource s;
            if (m.isImage()) {
                // Set when any item is an image and never cleared here.
                hasImage = true;
                s = ImageSources.createImageSource(
                        appContext,
                        Uri.parse(m.getMediaUri()), m.getTotalDuration());
            } else {

                Uri uri = Uri.parse(m.getMediaUri());
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(appContext, ImageSources.dataSourceFactory);
                final DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
                final DefaultDrmSessionManagerProvider drmProvider = new DefaultDrmSessionManagerProvider();
                final DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
                MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
                mediaItemBuilder.setUri(uri);
                MediaItem mediaItem = mediaItemBuilder.build();
                Assertions.checkNotNull(mediaItem.playbackProperties);
                final ProgressiveMediaSource progressiveSource = new ProgressiveMediaSource.Factory(dataSourceFactory, defaultExtractorsFactory).setDrmSessionManager(drmProvider.get(mediaItem)).setLoadErrorHandlingPolicy(loadErrorPolicy).setContinueLoadingCheckIntervalBytes(1024 * 1024).createMediaSource(mediaItem);
                TrimParams trimParams = m.getTrim();
                if (trimParams != null) {
                    if (trimParams.start < 0) {
                        // The clamp writes back into the item's own TrimParams.
                        trimParams.start = 0;
                    }
                    // Trim values are milliseconds and the clip takes microseconds, so a trim of
                    // 1500 to 4000 clips 1,500,000 to 4,000,000 us. An end of zero or less passes
                    // Long.MIN_VALUE, which ClippingMediaSource treats as the end of the source.
                    s = new ClippingMediaSource(progressiveSource, C.msToUs(trimParams.start), trimParams.end > 0 ? C.msToUs(trimParams.end) : Long.MIN_VALUE, true, false, false);
                } else {
                    s = progressiveSource;
                }
            }
            mediaSources.add(s);
            pos += m.getDuration();
        }
        return mediaSources;
    }

    public void seekToItem(int id, long pos) {
        player.seekTo(id, pos);
        // The notified position is rebuilt from MediaData durations plus the player's position
        // after the seek.
        long start = positionOfIndex(player.getCurrentWindowIndex());
        notifyPositionListeners(start + player.getCurrentPosition());
    }

    public void seekToMedia(MediaData media) {
        List<MediaData> data = project.getMedias();
        int pos = data.indexOf(media);
        // Items not in the list are ignored, and nothing happens if the player is already on that
        // item; otherwise playback jumps to the item's start.
        if (pos >= 0) {
            if (player.getCurrentWindowIndex() != pos)
                seekToItem(pos, 0);
        }
    }

    public void assignEffects(MediaData m, long offset) {
        // The first effect item in the first layer whose span contains the item's midpoint,
        // shifted by its global start, wins. With no match the item's effect is cleared.
        for (final EffectItem item : project.project.firstLayer()) {
            if (item.span.contains(m.getMidPoint() + offset)) {
                m.effectItem = item;
                return;
            }
        }
        m.effectItem = null;
    }

    public void rebuildItemOffsets(TimingConfig builder) {
        long itemLength = builder.durationMillis;
        int offset = builder.priority;
        itemOffsets.clear();

        long totalPos = 0;
        // Walks the boundaries between consecutive items and skips the end of the last one. Each
        // boundary falls into a slot of itemLength, and its offset is the distance to that slot's
        // end, scaled into the range 0 to priority.
        for (int i = 0; i < getMediaList().size() - 1; i++) {
            MediaData m = project.getMediaAt(i);
            totalPos += m.getDuration();
            final long idx = totalPos % itemLength;
            int layerId;
            int itemOffset;
            // A boundary exactly on a slot end is attributed to the earlier slot with offset 0.
            // With itemLength 1000 and priority 100, a boundary at 2500 gives slot 2 with 500
            // remaining, scaled to 500*100/1000 = 50. A boundary at 3000 gives slot 2 and 0.
            if (idx == 0) {
                layerId = (int) (totalPos / itemLength) - 1;
                itemOffset = 0;
            } else {
                layerId = (int) (totalPos / itemLength);
                itemOffset = (int) (itemLength - idx);
            }
            itemOffset = (int) (itemOffset * offset / itemLength);
            itemOffsets.put(layerId, new ItemOffset(m, itemOffset));
        }
    }

    public void setPlaying(boolean isPlaying) {
        // The pending seek is applied only when playback starts, and is then cleared.
        if (isPlaying && pendingSeek >= 0) {
            seekTo(pendingSeek);
            pendingSeek = -1;
        }
        player.setPlayWhenReady(isPlaying);
    }

    public int getItemCount() {
        return project.getMediaCount();
    }


    public interface PositionListener {
        void onPositionChanged(long pos);
    }

    public List<PositionListener> listeners = new ArrayList<>();

    public final void notifyPositionListeners(long start) {
        // Listeners are called synchronously in registration order.
        for (PositionListener listener : listeners) {
            listener.onPositionChanged(start);
        }
    }

    public List<MediaData> getMediaList() {
        return project.getMedias();
    }

    public void seekTo(long pos) {
        if (pos < 0) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Seek position is negative " + pos + describePlayer()));
            pos = 0;
        }
        // Listeners get the requested position, clamped at zero, before the player seeks.
        notifyPositionListeners(pos);

        Timeline.Window window = new Timeline.Window();
        int targetItemIndex;
        long targetPositionInPeriod;
        {
            targetPositionInPeriod = pos;
            final Timeline timeline = player.getCurrentTimeline();
            // With no timeline yet, pos is used as a position within the current window.
            if (timeline.isEmpty()) {
                targetItemIndex = player.getCurrentWindowIndex();

            } else {
                int periodCount = timeline.getWindowCount();
                // Window durations are read in milliseconds and subtracted until the remainder
                // falls inside one window. With windows of 3000 and 2000, pos 4000 lands in window
                // 1 at 1000, and pos 9000 clamps to the end of window 1 at 2000. A window with an
                // unset duration takes the whole remainder.
                for (int i = 0; ; i++) {
                    long periodDurationUs = timeline.getWindow(i, window).getDurationMs();
                    if (periodDurationUs == C.TIME_UNSET || targetPositionInPeriod < periodDurationUs) {
                        targetItemIndex = i;
                        break;
                    } else if (i == periodCount - 1) {
                        targetItemIndex = i;
                        targetPositionInPeriod = periodDurationUs;
                        break;
                    } else {
                        targetPositionInPeriod -= periodDurationUs;
                    }
                }
            }
        }
        player.seekTo(targetItemIndex, targetPositionInPeriod);
    }

    public long getGlobalPosition() {
        return startOffset + player.getCurrentPosition();
    }

    public String describePlayer() {
        return player != null ?
                " player: " + startOffset + " " + player.getCurrentPosition() + ", Dur: " + player.getDuration()
                : "";
    }

    public MediaData getCurrentMedia() {
        int index = player.getCurrentWindowIndex();
        if (index >= 0 && index < project.getMediaCount()) {
            return project.getMediaAt(index);
        }
        // An out-of-range window index falls back to the first item.
        return project.getMediaAt(0);
    }

    public long getTotalDuration() {
        return MediaUtils.totalDuration(project.getMedias());
    }

    /**
     * Sums the window durations of the entries before the current index. startOffset is left unchanged if
     * the timeline is empty, an earlier duration is unset, or the index is beyond the last entry.
     */
    public void updateStartOffset() {
        final Timeline timeline = player.getCurrentTimeline();
        if (timeline.isEmpty()) {
            return;
        }
        // The sum is kept in microseconds from durationUs and converted to milliseconds only when
        // stored. Windows of 3,000,000 and 2,000,000 us before index 2 give a startOffset of 5000.
        long startMs = 0;
        final int windowIndex = player.getCurrentWindowIndex();
        final int lastWindowIndexInclusive = timeline.getWindowCount() - 1;

        final Timeline.Window window = new Timeline.Window();
        for (int j = 0; j <= lastWindowIndexInclusive; j++) {
            if (j == windowIndex) {
                startOffset = C.usToMs(startMs);
                break;
            }

            final long duration = timeline.getWindow(j, window).durationUs;
            // unset duration
            if (duration == -9223372036854775807L) {
                break;
            }
            startMs += duration;
        }
    }
}
