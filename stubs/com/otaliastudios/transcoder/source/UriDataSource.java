package com.otaliastudios.transcoder.source;
/*
 * Stand-in for the forked Transcoder library (com.otaliastudios:transcoder), which no registry
 * serves in this form. Real library names, only the members the app uses; fork additions are
 * marked.
 */

import android.content.Context;
import android.media.MediaExtractor;
import android.net.Uri;

import java.io.IOException;

/**
 * Media behind a content uri.
 */
public class UriDataSource extends DefaultDataSource {

    private final Context context;
    private final Uri uri;

    public UriDataSource(Context context, Uri uri) {
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    @Override
    public void setDataSource(MediaExtractor extractor) throws IOException {
        extractor.setDataSource(context, uri, null);
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
