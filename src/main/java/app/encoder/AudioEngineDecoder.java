/*
 * Bridges decoded audio to an encoder through one of three AudioStage kinds: adaptive, stretch
 * (with a new Clock and the shared TimeOffsets) or plain. onCodecsReady stores the encoder codec
 * and formats. The first onOutputFormatChanged builds the stage from them. Later format changes
 * keep that stage and only send a Crashlytics report comparing channel count and sample rate
 * across the input, first and new formats. Decoder output that arrives before the stage exists is
 * released and reported once. Its end-of-stream flag is kept so transferEncoderOutput can queue an
 * empty end-of-stream buffer. describeState delegates to the stage once it exists.
 */
package app.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.encoder.stage.AdaptiveStage;
import app.encoder.stage.AudioStage;
import app.encoder.stage.PlainStage;
import app.encoder.stage.StretchStage;

import audio.stretch.AudioStretcher;
import audio.timing.TimeMapper;
import audio.timing.TimeOffsets;

import app.editor.Analytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.otaliastudios.transcoder.engine.TrackType;
import app.common.CodecBuffers;
import app.clock.Clock;
import app.queue.BufferQueue;
import app.output.PipelineListener;
import app.source.SampleSource;

import java.nio.ByteBuffer;

public class AudioEngineDecoder extends BaseCodecPipeline {

    public final int channels;
    public final int mode;

    /* Audio Engine Pipeline */
    public TimeMapper config;
    public AudioStretcher stretcher;
    public BufferQueue bufferQueue;
    public AudioStage stage;
    public MediaCodec codec;

    /* Time offsets */
    public final TimeOffsets offsets;

   /**
    * Set by the first non-end-of-stream buffer dropped while no stage exists. It limits that
    * report to one and later triggers the late-configuration report.
    */
   public boolean drainRequested;
   /**
    * Set once any buffer is forwarded to the stage; only read when reporting a repeated format
    * change.
    */
   public boolean outputStarted;
    /**
     * Plain assignment below, not OR, so a later non-end-of-stream buffer dropped before the stage
     * exists clears a remembered end of stream.
     */
    public boolean outputEos;

    /* Used to detect and log unexpected data */
    public boolean formatErrorReported;
    /**
     * outputFormat and inputFormat come from onCodecsReady. configuredFormat is the decoder format
     * the stage was built from, kept for comparison.
     */
    public MediaFormat outputFormat;
    public MediaFormat inputFormat;
    public MediaFormat configuredFormat;

    public AudioEngineDecoder(SampleSource pipelineContext,
                                 PipelineListener dataSource,
                                 TimeMapper timeMapper,
                                 AudioStretcher stretcher,
                                 BufferQueue bufferQueue,
                                 TimeOffsets offsets,
                                 CodecList codecList,
                                 int mode,
                                 int channels) {
        super(pipelineContext,
                dataSource,
                TrackType.AUDIO,
                codecList
        );

        this.config = timeMapper;
        this.stretcher = stretcher;
        this.bufferQueue = bufferQueue;
        this.offsets = offsets;
        this.mode = mode;
        this.channels = channels;
    }

    /**
     * Clears the codec after the base preparation, so a stage built later only receives a codec
     * delivered by onCodecsReady after this point.
     */
    @Override
    public void prepare() {
        super.prepare();
        codec = null;
    }

    /**
     * The parameter named timeout is used as the buffer's presentation time: it is what isInRange
     * and drainDecoder receive.
     */
    @Override
    public void processOutputBuffer(MediaCodec decoder, int outputBufferIndex, ByteBuffer outputBuffer, long timeout, boolean isEndOfStream) {
        if (stage != null) {
            if (source.isInRange(timeout) || isEndOfStream) {
                outputStarted = true;
                stage.drainDecoder(outputBufferIndex, outputBuffer, timeout, isEndOfStream, true);
            } else {
                decoder.releaseOutputBuffer(outputBufferIndex, false);
            }
        } else {
            // Let's retry EOS only.
            outputEos = isEndOfStream;
            // Only the first non-end-of-stream buffer is reported, with its time and remaining
            // byte count.
            if (!isEndOfStream && !drainRequested) {
                drainRequested = true;
                FirebaseCrashlytics.getInstance().recordException(
                        new IllegalStateException(
                                "AudioEngine not configured. " + "onDecoder time: " + timeout + ", bufferSize: " + outputBuffer.remaining()
                        )
                );

                Analytics.logEventWithItemName("audio_engine_bad", null);
            }
            // In this branch the buffer is released whether or not it was reported.
            decoder.releaseOutputBuffer(outputBufferIndex, false);
        }
    }

    @Override
    public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
        if (mediaFormat.containsKey("v-bits-per-sample")) {
            Analytics.logEventWithItemName("vivo_bits", "" + mediaFormat.getInteger("v-bits-per-sample"));
        }

        // Only the first format change builds a stage; configuredFormat is set in the same step.
        if (stage == null) {
            configuredFormat = mediaFormat;
            // Mode 3 uses the adaptive stage, mode 2 the stretch stage
            stage = (this.mode == 3)
                    ? new AdaptiveStage(mediaCodec, mediaFormat, codec, outputFormat, config, stretcher, bufferQueue, channels)
                    : ((mode == 2) ? new StretchStage(mediaCodec, mediaFormat, codec, outputFormat, config, stretcher, bufferQueue, new Clock(), offsets)
                    : new PlainStage(mediaCodec, mediaFormat, codec, outputFormat, config, stretcher, bufferQueue));

            // Output was already dropped before this format arrived, so that is reported once.
            if (drainRequested && !formatErrorReported) {
                formatErrorReported = true;
                FirebaseCrashlytics.getInstance().recordException(
                        new IllegalStateException(
                                "Decoder configured after a drainDecoder() call. " + "format: " + mediaFormat.toString()
                        )
                );
            }
        } else {
            /* We should not hit this. */
            String info = "";

            // inputFormat is null until onCodecsReady runs, which gives "NIL". configuredFormat
            // cannot be null here because the stage is only created in the branch that sets it.
            if (inputFormat == null) {
                info = "NIL";
            } else {
                int configuredChannels = configuredFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ?
                        configuredFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : -1;

                int incomingChannels = mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ?
                        mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : -1;

                int configuredSampleRate = configuredFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ?
                        configuredFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : -1;

                int incomingSampleRate = mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ?
                        mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : -1;

                StringBuilder stringBuilder = new StringBuilder();

                // Appends whether the input's channel count matched the first and the new format.
                // Example: input 2, first 2, new 1 gives "truexfalse". An input without the key
                // gives "falsexfalse" followed by "x-1".
                if (configuredChannels != incomingChannels) {
                    int inputChannels = inputFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ?
                            inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : -1;
                    stringBuilder.append(inputChannels == configuredChannels)
                            .append("x")
                            .append(inputChannels == incomingChannels);

                    if (inputChannels == -1) {
                        stringBuilder.append("x").append(-1);
                    }
                }

                // Appended to the same builder with no separator, so a mismatch in both channels
                // and rate gives two such groups side by side.
                if (configuredSampleRate != incomingSampleRate) {
                    int inputSampleRate = inputFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ?
                            inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : -1;
                    stringBuilder.append(inputSampleRate == configuredSampleRate)
                            .append("x")
                            .append(inputSampleRate == incomingSampleRate);

                    if (inputSampleRate == -1) {
                        stringBuilder.append("x").append(-1);
                    }
                }

                info = stringBuilder.toString();
            }

            // The stage from the first format is kept unchanged; this branch only reports.
            FirebaseCrashlytics.getInstance().recordException(
                    new IllegalStateException(
                            "onDecoderOutputFormatChanged called again: "
                                    + "Info:" + info
                                    + " Original: " + configuredFormat.toString()
                                    + " \n Incoming: " + mediaFormat.toString()
                                    + " drainDecoderCalled: " + outputStarted
                    )
            );
        }
    }

    @Override
    public void onCodecsReady(MediaFormat inputFormat, MediaFormat outputFormat, MediaCodec inputCodec, MediaCodec outputCodec) {
        // The fourth argument becomes the encoder codec passed to the stage; both formats are kept
        // for the stage and for the mismatch report.
        this.codec = outputCodec;
        this.outputFormat = outputFormat;
        this.inputFormat = inputFormat;
    }

    @Override
    public boolean transferEncoderOutput(MediaCodec encoder, CodecBuffers inputBuffer, long timeoutUs) {
        if (stage != null) {
            return stage.drainEncoder(inputBuffer, timeoutUs);
        } else if (outputEos) {
            int inputIndex = encoder.dequeueInputBuffer(timeoutUs);
            if (inputIndex >= 0) {
                outputEos = false;
                encoder.queueInputBuffer(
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
    public String describeState() {
        if (stage != null) return stage.describeState(); else return super.describeState();
    }
}
