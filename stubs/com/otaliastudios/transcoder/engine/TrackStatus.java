package com.otaliastudios.transcoder.engine;

/**
 * Stand-in for the forked Transcoder library's TrackStatus (com.otaliastudios:transcoder, not
 * served in this form): how a track is handled in the output.
 */
public enum TrackStatus {
    /** The track is not in the input. */
    ABSENT,
    /** The track is in the input but left out of the output. */
    REMOVING,
    /** The track is copied without re-encoding. */
    PASS_THROUGH,
    /** The track is decoded and encoded again. */
    COMPRESSING
}
