package app.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.otaliastudios.transcoder.engine.TrackType;

import app.common.CodecBuffers;
import app.output.PipelineListener;
import app.source.SampleSource;

import java.nio.ByteBuffer;

/**
 * A decode/encode pipeline (BaseCodecPipeline) whose subclasses use the hook names
 * onOutputBuffer, onFormatChanged, setCodecs and processInput, and that keeps the shared
 * codec/surface map it was built with. signalEndOfStream and isIdle are for the engine that runs
 * the pipeline: the first lets the subclass take over the end of stream at the given buffer index,
 * the second tells whether the subclass still holds data.
 */
public abstract class BasePipeline extends BaseCodecPipeline {

    public final CodecSurfaceMap codecSurfaceMap;
    public boolean eosSignaled;

    public BasePipeline(SampleSource source, PipelineListener listener, TrackType trackType,
                        CodecList codecList, CodecSurfaceMap codecSurfaceMap) {
        super(source, listener, trackType, codecList);
        this.codecSurfaceMap = codecSurfaceMap;
    }

    public abstract void onOutputBuffer(MediaCodec mediaCodec, int bufferIndex, ByteBuffer buffer, long bufferTime, boolean eos);

    public abstract void onFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat);

    public abstract void setCodecs(MediaFormat decodeIn, MediaFormat decodeOut, MediaCodec encodeIn, MediaCodec encodeOut);

    public abstract boolean processInput(MediaCodec encoder, CodecBuffers buffer, long timeout);

    /**
     * Returns true when the subclass handled the end of stream itself.
     */
    public abstract boolean signalEndOfStream(int index);

    /**
     * Returns true when the subclass holds no data still to be encoded.
     */
    public abstract boolean isIdle();

    @Override
    public final void processOutputBuffer(MediaCodec decoder, int index, ByteBuffer buffer, long presentationTimeUs, boolean eos) {
        onOutputBuffer(decoder, index, buffer, presentationTimeUs, eos);
    }

    @Override
    public final void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        onFormatChanged(codec, format);
    }

    @Override
    public final void onCodecsReady(MediaFormat inputFormat, MediaFormat outputFormat, MediaCodec decoder, MediaCodec encoder) {
        setCodecs(inputFormat, outputFormat, decoder, encoder);
    }

    @Override
    public final boolean transferEncoderOutput(MediaCodec encoder, CodecBuffers buffers, long timeoutUs) {
        return processInput(encoder, buffers, timeoutUs);
    }
}
