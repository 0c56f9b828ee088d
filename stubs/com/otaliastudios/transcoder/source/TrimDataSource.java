package com.otaliastudios.transcoder.source;
/*
 * Stand-in for the forked Transcoder library (com.otaliastudios:transcoder), which no registry
 * serves in this form. Real library names, only the members the app uses; fork additions are
 * marked.
 */

/**
 * A source with trimStartUs cut from
 * its head and trimEndUs cut from its tail.
 */
public class TrimDataSource extends DataSource {

    private final DataSource source;
    private final long trimStartUs;
    private final long trimEndUs;

    public TrimDataSource(DataSource source, long trimStartUs, long trimEndUs) {
        if (trimStartUs < 0 || trimEndUs < 0) {
            throw new IllegalArgumentException("Trim values cannot be negative.");
        }
        this.source = source;
        this.trimStartUs = trimStartUs;
        this.trimEndUs = trimEndUs;
    }

    @Override
    public long getDuration() {
        return Math.max(0, source.getDuration() - trimStartUs - trimEndUs);
    }

    @Override
    public DefaultDataSource getMedia() {
        return source.getMedia();
    }

    @Override
    public long getStartUs() {
        return source.getStartUs() + trimStartUs;
    }

    @Override
    public long getEndUs() {
        return source.getEndUs() - trimEndUs;
    }
}
