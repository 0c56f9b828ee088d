/*
 * Connects decoded audio from a MediaCodec to an AudioStage, which is built on the first output
 * format change. The stage's result is fed to the encoder side. Before the stage exists, setCodecs
 * stores the encoder codec and the decoder output format in fields. onFormatChanged passes them to
 * the stage, together with the time mapper, stretcher and queue, and then clears its own
 * references. Until a stage exists, decoded buffers are dropped and end of stream is remembered so
 * processInput can forward it alone. isIdle and signalEndOfStream treat AdaptiveStage differently
 * from the other stages.
 */
package app.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.encoder.stage.AdaptiveStage;
import app.encoder.stage.AudioStage;
import app.encoder.stage.PlainStage;

import audio.stretch.AudioStretcher;
import audio.timing.TimeMapper;

import app.editor.Analytics;
import com.otaliastudios.transcoder.engine.TrackType;
import app.common.CodecBuffers;
import app.queue.BufferQueue;
import app.output.PipelineListener;
import app.source.SampleSource;

import java.nio.ByteBuffer;

public class AudioDecodeStage extends BasePipeline {

    public final int mode;
    public final int channels;

    // Temporary objects, used for object initialization
    public MediaCodec codec;
    public MediaFormat format;

    public TimeMapper timeMapper;
    public AudioStretcher stretcher;
    public BufferQueue bufferQueue;
    // Audio stage
    public AudioStage stage;

    /**
     * Set when an end-of-stream output buffer arrives while no stage exists. Cleared only after
     * processInput manages to queue an empty end-of-stream input buffer.
     */
    public boolean pendingEos;

    public AudioDecodeStage(SampleSource pipelineContext,
                     PipelineListener dataSource,
                     TimeMapper timeMapper,
                     AudioStretcher stretcher,
                     BufferQueue bufferQueue,
                     CodecList codecList,
                     CodecSurfaceMap codecSurfaceMap,
                     int mode,
                     int channels) {
        super(
                pipelineContext,
                dataSource,
                TrackType.AUDIO,
                codecList,
                codecSurfaceMap
        );

        this.timeMapper = timeMapper;
        this.stretcher = stretcher;
        this.bufferQueue = bufferQueue;
        this.mode = mode;
        this.channels = channels;
    }

    /**
     * A buffer reaches the stage when source reports its time in range, or when it carries end of
     * stream so the stage still sees the end. Out-of-range buffers are released without rendering.
     */
    @Override
    public void onOutputBuffer(MediaCodec mediaCodec, int bufferIndex, ByteBuffer buffer, long bufferTime, boolean eos) {
        if (stage != null) {
            if (source.isInRange(bufferTime) || eos) {
                stage.drainDecoder(bufferIndex, buffer, bufferTime, eos, true);
            } else {
                mediaCodec.releaseOutputBuffer(bufferIndex, false);
            }
        } else {
            mediaCodec.releaseOutputBuffer(bufferIndex, false);
            // The OR keeps the flag set once any end of stream was seen, even if later buffers
            // lack it.
            pendingEos = pendingEos || eos;
        }
    }

    @Override
    public void onFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
        if (mediaFormat.containsKey("v-bits-per-sample")) {
            Analytics.logEventWithItemName("vivo_bits", "" + mediaFormat.getInteger("v-bits-per-sample"));
        }

        // Mode 3 uses the adaptive stage
        stage = (this.mode == 3)
                ? new AdaptiveStage(mediaCodec, mediaFormat, codec, format, timeMapper, stretcher, bufferQueue, channels)
                : new PlainStage(mediaCodec, mediaFormat, codec, format, timeMapper, stretcher, bufferQueue);

        // The stage now holds these objects; clearing them means only the first stage built
        // receives them.
        codec = null;
        format = null;
        timeMapper = null;
        stretcher = null;
        bufferQueue = null;
    }

    /**
     * Only the fourth argument, the encoder-side codec, and the decoder output format are kept.
     * The other two arguments are ignored. Both fields must be set before onFormatChanged reads
     * them.
     */
    @Override
    public void setCodecs(MediaFormat decodeIn, MediaFormat decodeOut,MediaCodec encodeIn, MediaCodec encodeOut) {
        codec = encodeOut;
        format = decodeOut;
    }

    @Override
    public boolean signalEndOfStream(int index) {
        eosSignaled = true;
        // Only an AdaptiveStage is handed an empty end-of-stream buffer, with time 0 and the last
        // flag false, and the method then returns true. Other stages get nothing and false is
        // returned.
        if (stage instanceof AdaptiveStage) {
            stage.drainDecoder(index, ByteBuffer.allocateDirect(0), 0, true, false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean processInput(MediaCodec decoder, CodecBuffers buffer, long timeout) {
        if (stage != null) {
            return stage.drainEncoder(buffer, timeout);
        } else if (pendingEos) {
            // Let's retry EOS only.
            int inputIndex = decoder.dequeueInputBuffer(timeout);
            if (inputIndex >= 0) {
                pendingEos = false;
                decoder.queueInputBuffer(
                        inputIndex,
                        0,
                        0,
                        0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM
                );
            }
        }
        return false;
    }

    @Override
    public boolean isIdle() {
        // An adaptive stage counts as idle only when its internal queue is empty; every other case
        // reports idle.
        if (this.stage instanceof AdaptiveStage) {
            AdaptiveStage st = (AdaptiveStage) this.stage;
            boolean empty = st.queue.isEmpty();
            return empty;
        } else {
            return true;
        }
    }
}
