package com.otaliastudios.transcoder.engine;

/**
 * Stand-in for the forked Transcoder library's TrackType (com.otaliastudios:transcoder, not
 * served in this form): the kind of track a pipeline step works on.
 */
public enum TrackType {
    VIDEO,
    AUDIO
}
