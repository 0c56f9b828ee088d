package com.otaliastudios.transcoder.source;
/*
 * Stand-in for the forked Transcoder library (com.otaliastudios:transcoder), which no registry
 * serves in this form. Real library names, only the members the app uses; fork additions are
 * marked.
 */

/**
 * The part of a source between
 * two absolute points, clipStartUs and clipEndUs.
 */
public class ClipDataSource extends DataSource {

    private final DataSource source;
    private final long clipStartUs;
    private final long clipEndUs;

    public ClipDataSource(DataSource source, long clipStartUs, long clipEndUs) {
        if (clipStartUs < 0 || clipEndUs < clipStartUs) {
            throw new IllegalArgumentException("Invalid clip " + clipStartUs + "-" + clipEndUs);
        }
        this.source = source;
        this.clipStartUs = clipStartUs;
        this.clipEndUs = clipEndUs;
    }

    @Override
    public long getDuration() {
        return getEndUs() - getStartUs();
    }

    @Override
    public DefaultDataSource getMedia() {
        return source.getMedia();
    }

    @Override
    public long getStartUs() {
        return source.getStartUs() + clipStartUs;
    }

    @Override
    public long getEndUs() {
        return Math.min(source.getEndUs(), source.getStartUs() + clipEndUs);
    }
}
