package com.otaliastudios.transcoder.source;
/*
 * Stand-in for the forked Transcoder library (com.otaliastudios:transcoder), which no registry
 * serves in this form. Real library names, only the members the app uses; fork additions are
 * marked.
 */

import android.content.Context;
import android.net.Uri;

/**
 * Fork addition: a still image shown
 * for durationMs milliseconds.
 */
public class ImageDataSource extends DataSource {

    public final Uri uri;
    private final long durationUs;

    public ImageDataSource(Context context, Uri uri, long durationMs) {
        this.uri = uri;
        this.durationUs = durationMs * 1000;
    }

    @Override
    public long getDuration() {
        return durationUs;
    }

    @Override
    public DefaultDataSource getMedia() {
        return null;
    }

    @Override
    public long getStartUs() {
        return 0;
    }

    @Override
    public long getEndUs() {
        return durationUs;
    }
}
