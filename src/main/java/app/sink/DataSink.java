package app.sink;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.otaliastudios.transcoder.engine.TrackType;

import java.nio.ByteBuffer;

/**
 * Output of a track copied without re-encoding: the track format once, then the samples.
 */
public interface DataSink {

    void setTrackFormat(TrackType type, MediaFormat format);

    void writeTrack(TrackType type, ByteBuffer buffer, MediaCodec.BufferInfo info);
}
