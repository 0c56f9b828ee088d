package app.source;

import android.media.MediaFormat;

import com.otaliastudios.transcoder.engine.TrackType;

import java.nio.ByteBuffer;

/**
 * Input of a track that is decoded and encoded again.
 */
public interface SampleSource {

    MediaFormat getTrackFormat(TrackType type);

    boolean canRead(TrackType type);

    /**
     * Reads the next sample into the buffer's byte buffer and fills in its other fields.
     */
    void readSample(SampleBuffer sample);

    boolean isDrained();

    /**
     * Whether a decoded sample at this time (microseconds) belongs to the wanted range.
     */
    boolean isInRange(long timeUs);

    /**
     * One sample: its bytes, size, time in microseconds and whether it is a key frame.
     */
    class SampleBuffer {
        public ByteBuffer buffer;
        public int size;
        public long timeUs;
        public boolean isKeyFrame;
    }
}
