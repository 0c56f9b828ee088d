/*
 * Stand-in for the forked Matisse media picker's media metadata helper (obfuscated
 * d.p.a.p.a.e_2, whose b(context, uri) gives a media duration); the fork is not served by any
 * registry. The duration is read from the container's track formats with MediaExtractor, for
 * files whose retriever metadata has no duration.
 */
package com.zhihu.matisse.internal.utils;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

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
}
