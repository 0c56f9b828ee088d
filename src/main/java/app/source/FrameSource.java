package app.source;

import android.graphics.Bitmap;
import android.media.MediaFormat;

import com.otaliastudios.transcoder.engine.TrackType;

/**
 * Input of a video track given as bitmaps (for example a still image shown for a while).
 */
public interface FrameSource {

    MediaFormat getFormat(TrackType type);

    boolean isExhausted();

    /**
     * Puts the next frame into the frame: its bitmap, at the frame's size, and its time.
     */
    void fill(Frame frame);

    /**
     * One frame: the bitmap, its time in microseconds and the size {width, height} to draw at.
     */
    class Frame {
        public Bitmap bitmap;
        public long timestamp;
        public int[] size;
    }
}
