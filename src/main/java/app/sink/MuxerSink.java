package app.sink;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.otaliastudios.transcoder.engine.TrackType;

import java.nio.ByteBuffer;

/**
 * Output of the encoded video track: the track format once, then the samples.
 */
public interface MuxerSink {

    void setFormat(TrackType type, MediaFormat format);

    void writeSample(TrackType type, ByteBuffer buffer, MediaCodec.BufferInfo info);
}
