/*
 * Wraps a MediaMuxer: setTrackFormat adds one muxer track per type, and the first writeTrack
 * starts the muxer, so every format must be set before any sample; stop stops the muxer only if it
 * was started, and only once.
 */
package com.otaliastudios.transcoder.sink;
/*
 * Stand-in for the forked Transcoder library (com.otaliastudios:transcoder), which no registry
 * serves in this form. Real library names, only the members the app uses; fork additions are
 * marked.
 */

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.otaliastudios.transcoder.engine.TrackType;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;

/**
 * Writes an mp4 through MediaMuxer.
 */
public class DefaultDataSink implements DataSink {

    private final MediaMuxer muxer;
    private final Map<TrackType, Integer> tracks = new EnumMap<>(TrackType.class);
    private boolean started;
    private boolean stopped;

    public DefaultDataSink(String outputFilePath) throws IOException {
        this(new MediaMuxer(outputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4));
    }

    public DefaultDataSink(String outputFilePath, int format) throws IOException {
        this(new MediaMuxer(outputFilePath, format));
    }

    public DefaultDataSink(FileDescriptor fileDescriptor, int format) throws IOException {
        this(new MediaMuxer(fileDescriptor, format));
    }

    protected DefaultDataSink(MediaMuxer muxer) {
        this.muxer = muxer;
    }

    @Override
    public void setTrackFormat(TrackType type, MediaFormat format) {
        if (started) {
            throw new IllegalStateException("Track format set after the first sample");
        }
        tracks.put(type, muxer.addTrack(format));
    }

    @Override
    public void writeTrack(TrackType type, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        Integer index = tracks.get(type);
        if (index == null) {
            throw new IllegalStateException("No format set for track " + type);
        }
        if (!started) {
            muxer.start();
            started = true;
        }
        muxer.writeSampleData(index, buffer, info);
    }

    @Override
    public void stop() {
        if (started && !stopped) {
            stopped = true;
            muxer.stop();
        }
    }

    @Override
    public void release() {
        muxer.release();
    }
}
