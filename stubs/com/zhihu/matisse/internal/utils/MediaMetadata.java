/*
 * Stand-in for the forked Matisse media picker's media metadata helper (the fork is not served by
 * any registry). The duration is read from the container's track formats with MediaExtractor, for
 * files whose retriever metadata has no duration.
 */
package com.zhihu.matisse.internal.utils;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import app.media.player.probe.model.VideoInfo;

public final class MediaMetadata {

    private MediaMetadata() {
    }

    /**
     * The longest track duration of the media at uri in milliseconds, or -1 when it can't be read.
     */
    public static long getDuration(Context context, String uri) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context, Uri.parse(uri), null);
            long durationUs = -1L;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
            }
            return durationUs < 0 ? -1L : durationUs / 1000L;
        } catch (Exception e) {
            return -1L;
        } finally {
            extractor.release();
        }
    }
    /**
     * Fills info with the display size (rotation applied), whether there is an audio track, whether
     * that track has more than two channels, and the duration in ms (from the container's track
     * formats when the retriever gives none). Fields it cannot read are left as they are.
     */
    public static void read(Context context, String uri, VideoInfo info) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.parse(uri));
            int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            boolean swap = rotation == 90 || rotation == 270;
            info.width = swap ? height : width;
            info.height = swap ? width : height;
            info.hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            info.duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            // Unreadable media keeps the values it had.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (info.duration <= 0) {
            info.duration = Math.max(0L, getDuration(context, uri));
        }
        if (info.hasAudio) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(context, Uri.parse(uri), null);
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("audio/") && format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        info.multiChannel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) > 2;
                        break;
                    }
                }
            } catch (Exception e) {
                // The channel count stays unknown.
            } finally {
                extractor.release();
            }
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
