package app.queue;

import java.nio.ShortBuffer;
import java.util.ArrayDeque;

/**
 * Pool of audio buffer holders, so an audio stage does not allocate one per decoded buffer.
 */
public class BufferQueue {

    public final ArrayDeque<AudioBuffer> free = new ArrayDeque<>();

    /**
     * A holder from the pool, or a new one when the pool is empty.
     */
    public AudioBuffer obtain() {
        AudioBuffer buffer = free.poll();
        return buffer != null ? buffer : new AudioBuffer();
    }

    /**
     * Returns a holder to the pool; its data is dropped.
     */
    public void recycle(AudioBuffer buffer) {
        buffer.data = null;
        free.add(buffer);
    }

    /**
     * One decoded audio buffer waiting to be encoded: the decoder's output index, its time in
     * microseconds, the 16-bit samples left to encode and whether it marks the end of stream.
     * release is false for a buffer that does not belong to the decoder.
     */
    public static class AudioBuffer {
        public int decoderIndex;
        public long timeUs;
        public ShortBuffer data;
        public boolean eos;
        public boolean release;
    }
}
