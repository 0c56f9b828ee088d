package app.output;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.otaliastudios.transcoder.engine.TrackType;

import java.nio.ByteBuffer;

/**
 * Receives a pipeline's encoded output: the track format once, then the samples.
 */
public interface PipelineListener {

    void setTrackFormat(TrackType type, MediaFormat format);

    void writeSample(TrackType type, ByteBuffer buffer, MediaCodec.BufferInfo info);
}
