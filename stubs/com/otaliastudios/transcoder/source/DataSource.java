package com.otaliastudios.transcoder.source;
/*
 * Stand-in for the forked Transcoder library (com.otaliastudios:transcoder), which no registry
 * serves in this form. Real library names, only the members the app uses; fork additions are
 * marked.
 */

/**
 * One input of a job. The stand-in engine
 * copies the samples of [getStartUs(), getEndUs()) of the media given by getMedia().
 */
public abstract class DataSource {

    /**
     * Duration in microseconds of what this source contributes.
     */
    public abstract long getDuration();

    /**
     * The file-backed source whose samples are read, or null when the source has none (blank
     * audio, still images).
     */
    public abstract DefaultDataSource getMedia();

    /**
     * First microsecond of the media that is used.
     */
    public abstract long getStartUs();

    /**
     * Microsecond of the media where use ends.
     */
    public abstract long getEndUs();
}
