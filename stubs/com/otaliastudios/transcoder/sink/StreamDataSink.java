package com.otaliastudios.transcoder.sink;
/*
 * Stand-in for the forked Transcoder library (com.otaliastudios:transcoder), which no registry
 * serves in this form. Real library names, only the members the app uses; fork additions are
 * marked.
 */

import android.content.res.AssetFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Fork addition: the sink the app picks
 * when the output has audio. Writes like DefaultDataSink to a file or an opened asset descriptor,
 * which it closes on release.
 */
public class StreamDataSink extends DefaultDataSink {

    private final AssetFileDescriptor asset;

    public StreamDataSink(AssetFileDescriptor asset, int format) throws IOException {
        super(asset.getFileDescriptor(), format);
        this.asset = asset;
    }

    public StreamDataSink(File file, int format) throws IOException {
        super(file.getAbsolutePath(), format);
        this.asset = null;
    }

    @Override
    public void release() {
        super.release();
        if (asset != null) {
            try {
                asset.close();
            } catch (IOException ignored) {
                // the output is already written
            }
        }
    }
}
