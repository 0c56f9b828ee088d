package app.common;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * The input and output buffers of a started codec by index.
 */
public class CodecBuffers {

    public final MediaCodec codec;

    public CodecBuffers(MediaCodec codec) {
        this.codec = codec;
    }

    public ByteBuffer getInputBuffer(int index) {
        return codec.getInputBuffer(index);
    }

    public ByteBuffer getOutputBuffer(int index) {
        return codec.getOutputBuffer(index);
    }
}
