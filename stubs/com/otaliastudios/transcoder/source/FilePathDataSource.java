package com.otaliastudios.transcoder.source;
/*
 * Stand-in for the forked Transcoder library (com.otaliastudios:transcoder), which no registry
 * serves in this form. Real library names, only the members the app uses; fork additions are
 * marked.
 */

import android.media.MediaExtractor;

import java.io.IOException;

/**
 * Media in a file.
 */
public class FilePathDataSource extends DefaultDataSource {

    private final String path;

    public FilePathDataSource(String path) {
        this.path = path;
    }

    @Override
    public void setDataSource(MediaExtractor extractor) throws IOException {
        extractor.setDataSource(path);
    }

    @Override
    public String toString() {
        return path;
    }
}
