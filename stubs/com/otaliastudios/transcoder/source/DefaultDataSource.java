package com.otaliastudios.transcoder.source;
/*
 * Stand-in for the forked Transcoder library (com.otaliastudios:transcoder), which no registry
 * serves in this form. Real library names, only the members the app uses; fork additions are
 * marked.
 */

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * A source read with MediaExtractor.
 */
public abstract class DefaultDataSource extends DataSource {

    /**
     * Fork addition: set when the source is used from a point after its start.
     */
    public boolean hasStart;
    /**
     * Fork addition: set when the source is used up to a point before its end.
     */
    public boolean trimmedEnd;

    private long durationUs = -1;

    /**
     * Points the extractor at this source.
     */
    public abstract void setDataSource(MediaExtractor extractor) throws IOException;

    /**
     * The longest track duration of the media; an unreadable media is an InputException.
     */
    @Override
    public long getDuration() {
        if (durationUs < 0) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                setDataSource(extractor);
                long longest = 0;
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        longest = Math.max(longest, format.getLong(MediaFormat.KEY_DURATION));
                    }
                }
                durationUs = longest;
            } catch (IOException e) {
                throw new InputException(e, "Cannot read " + this);
            } finally {
                extractor.release();
            }
        }
        return durationUs;
    }

    @Override
    public DefaultDataSource getMedia() {
        return this;
    }

    @Override
    public long getStartUs() {
        return 0;
    }

    @Override
    public long getEndUs() {
        return getDuration();
    }
}
