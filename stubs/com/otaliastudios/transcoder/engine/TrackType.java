package com.otaliastudios.transcoder.engine;

/**
 * Stand-in for the Transcoder library's TrackType (com.otaliastudios:transcoder, forked in the
 * original build as d.m.b.*, not served). Replaces the obfuscated d.m.b.f.g_2 and the invented
 * names app.media / app.track / app.model / app.media.engine.track TrackType and
 * unnamed.MediaTrackKind: the kind of track a pipeline step works on.
 */
public enum TrackType {
    VIDEO,
    AUDIO
}
