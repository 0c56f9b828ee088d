package com.otaliastudios.transcoder.sink;
/*
 * Stand-in for the forked Transcoder library (com.otaliastudios:transcoder), which no registry
 * serves in this form. Real library names, only the members the app uses; fork additions are
 * marked.
 */

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.otaliastudios.transcoder.engine.TrackType;

import java.nio.ByteBuffer;

/**
 * Where the output samples go. All track formats are set before the first sample is written.
 */
public interface DataSink {

    void setTrackFormat(TrackType type, MediaFormat format);

    void writeTrack(TrackType type, ByteBuffer buffer, MediaCodec.BufferInfo info);

    void stop();

    void release();
}
