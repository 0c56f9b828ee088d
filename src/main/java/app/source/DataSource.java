package app.source;

import android.media.MediaFormat;

import com.otaliastudios.transcoder.engine.TrackType;

import java.nio.ByteBuffer;

/**
 * Input of a track copied without re-encoding.
 */
public interface DataSource {

    MediaFormat getTrackFormat(TrackType type);

    boolean canReadTrack(TrackType type);

    /**
     * Reads the next sample of the track into the chunk's data and fills in its other fields.
     */
    void readTrack(Chunk chunk);

    boolean isDrained();

    /**
     * Samples before this time (microseconds) are read but not written.
     */
    long getStartTimeUs();

    /**
     * One sample: its bytes, size, time in microseconds and whether it is a key frame.
     */
    class Chunk {
        public ByteBuffer data;
        public int bytes;
        public long timeUs;
        public boolean keyframe;
    }
}
