package app.encoder.stage;

import app.common.CodecBuffers;

import java.nio.ByteBuffer;

/**
 * Takes decoded 16-bit audio buffers and feeds them to the audio encoder.
 */
public interface AudioStage {

    /**
     * Queues a decoded buffer. release tells whether index is a decoder output buffer that must be
     * given back to the decoder once used.
     */
    void drainDecoder(int index, ByteBuffer buffer, long timeUs, boolean eos, boolean release);

    /**
     * Puts queued audio into one encoder input buffer; true when it did work and more may follow.
     */
    boolean drainEncoder(CodecBuffers encoderBuffers, long timeoutUs);

    String describeState();
}
