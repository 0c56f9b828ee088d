package app.encoder.stage;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.otaliastudios.transcoder.engine.TrackType;
import com.otaliastudios.transcoder.transcode.internal.AudioEngineEncoderException;

import app.common.CodecBuffers;
import app.queue.BufferQueue;
import audio.stretch.AudioStretcher;
import audio.timing.TimeMapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayDeque;

/**
 * Feeds decoded audio to the encoder: remixes the channels to the encoder's count (1 or 2),
 * stretches each buffer to the length the time mapping asks for, and stamps it with the mapped
 * time. The decoder and encoder must use the same sample rate; otherwise AudioEngineEncoderException
 * is thrown, and the retry uses the adaptive stage.
 */
public class PlainStage implements AudioStage {

    public static final int BYTES_PER_SHORT = 2;

    public final MediaCodec decoder;
    public final MediaCodec encoder;
    public final TimeMapper timeMapper;
    public final AudioStretcher stretcher;
    public final BufferQueue pool;
    /**
     * Decoded buffers not yet fully encoded, oldest first.
     */
    public final ArrayDeque<BufferQueue.AudioBuffer> queue = new ArrayDeque<>();
    public final int inputSampleRate, outputSampleRate;
    public final int inputChannels, outputChannels;

    public long lastDecoderUs = Long.MIN_VALUE;
    public long lastEncoderUs = Long.MIN_VALUE;
    public ShortBuffer remixBuffer, stretchBuffer;
    public int buffersIn, buffersOut;
    public boolean eosQueued;

    public PlainStage(MediaCodec decoder, MediaFormat decoderFormat, MediaCodec encoder,
                      MediaFormat encoderFormat, TimeMapper timeMapper, AudioStretcher stretcher,
                      BufferQueue pool) {
        this(decoder, decoderFormat, encoder, encoderFormat, timeMapper, stretcher, pool,
                encoderFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        if (inputSampleRate != outputSampleRate) {
            throw new AudioEngineEncoderException("Sample rate " + inputSampleRate + " to "
                    + outputSampleRate + " is not supported", null);
        }
    }

    protected PlainStage(MediaCodec decoder, MediaFormat decoderFormat, MediaCodec encoder,
                         MediaFormat encoderFormat, TimeMapper timeMapper, AudioStretcher stretcher,
                         BufferQueue pool, int outputChannels) {
        this.decoder = decoder;
        this.encoder = encoder;
        this.timeMapper = timeMapper;
        this.stretcher = stretcher;
        this.pool = pool != null ? pool : new BufferQueue();
        inputSampleRate = decoderFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        outputSampleRate = encoderFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        inputChannels = decoderFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        this.outputChannels = outputChannels;
        if (outputChannels != 1 && outputChannels != 2) {
            throw new AudioEngineEncoderException("Output channel count " + outputChannels
                    + " is not supported", null);
        }
        if (inputChannels < 1) {
            throw new AudioEngineEncoderException("Input channel count " + inputChannels
                    + " is not supported", null);
        }
    }

    @Override
    public void drainDecoder(int index, ByteBuffer buffer, long timeUs, boolean eos, boolean release) {
        BufferQueue.AudioBuffer audio = pool.obtain();
        audio.decoderIndex = index;
        audio.timeUs = eos ? 0 : timeUs;
        audio.data = eos ? null : buffer.order(ByteOrder.nativeOrder()).asShortBuffer();
        audio.eos = eos;
        audio.release = release;
        queue.add(audio);
        buffersIn++;
    }

    @Override
    public boolean drainEncoder(CodecBuffers encoderBuffers, long timeoutUs) {
        BufferQueue.AudioBuffer audio = queue.peek();
        if (audio == null) {
            return false;
        }
        int encoderIndex = encoder.dequeueInputBuffer(timeoutUs);
        if (encoderIndex < 0) {
            return false;
        }
        if (audio.eos) {
            encoder.queueInputBuffer(encoderIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            eosQueued = true;
            finish(queue.remove());
            return false;
        }
        ShortBuffer encoderBuffer = encoderBuffers.getInputBuffer(encoderIndex)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        encoderBuffer.clear();
        boolean overflows = process(audio, encoderBuffer, encoderIndex);
        if (!overflows) {
            finish(queue.remove());
        }
        return true;
    }

    /**
     * Gives the buffer back to the decoder (when it is the decoder's) and the holder to the pool.
     */
    public void finish(BufferQueue.AudioBuffer audio) {
        if (audio.release && audio.decoderIndex >= 0) {
            decoder.releaseOutputBuffer(audio.decoderIndex, false);
        }
        pool.recycle(audio);
    }

    /**
     * Encodes as much of the buffer as fits into the encoder buffer. Returns true when part of it
     * is left for the next call; its time is then moved past the part that was used.
     */
    public boolean process(BufferQueue.AudioBuffer audio, ShortBuffer encoderBuffer, int encoderIndex) {
        ShortBuffer input = audio.data;
        long mappedUs = timeMapper.map(TrackType.AUDIO, audio.timeUs);
        if (lastDecoderUs == Long.MIN_VALUE) {
            lastDecoderUs = audio.timeUs;
            lastEncoderUs = mappedUs;
        }
        long decoderDeltaUs = audio.timeUs - lastDecoderUs;
        long encoderDeltaUs = mappedUs - lastEncoderUs;
        lastDecoderUs = audio.timeUs;
        lastEncoderUs = mappedUs;
        double stretchFactor = decoderDeltaUs > 0 && encoderDeltaUs > 0 ? (double) encoderDeltaUs / decoderDeltaUs : 1.0;
        double rateFactor = (double) outputSampleRate / inputSampleRate;

        int inputFrames = input.remaining() / inputChannels;
        int capacityFrames = encoderBuffer.remaining() / outputChannels;
        // How many input frames fit into the encoder buffer after stretching and resampling.
        int fitFrames = (int) Math.floor(capacityFrames / (stretchFactor * rateFactor));
        boolean overflows = inputFrames > fitFrames;
        int usedFrames = overflows ? Math.max(fitFrames, 1) : inputFrames;

        int oldLimit = input.limit();
        input.limit(input.position() + usedFrames * inputChannels);

        // 1. remix to the output channel count
        remixBuffer = ensure(remixBuffer, usedFrames * outputChannels);
        remix(input, remixBuffer, inputChannels, outputChannels);
        remixBuffer.flip();
        input.limit(oldLimit);

        // 2. stretch to the mapped length
        int stretchedFrames = (int) Math.ceil(usedFrames * stretchFactor);
        stretchBuffer = ensure(stretchBuffer, stretchedFrames * outputChannels);
        stretcher.stretch(remixBuffer, stretchBuffer, outputChannels);
        stretchBuffer.flip();

        // 3. resample into the encoder buffer
        int writtenFrames = resample(stretchBuffer, encoderBuffer, outputChannels, rateFactor);

        long encoderUs = encoderTimeUs(audio.timeUs, mappedUs);
        encoderBuffer.flip();
        encoder.queueInputBuffer(encoderIndex, 0, encoderBuffer.remaining() * BYTES_PER_SHORT,
                encoderUs, 0);
        buffersOut++;
        onWritten(audio.timeUs, encoderUs, writtenFrames);

        if (overflows) {
            audio.timeUs += usedFrames * 1_000_000L / inputSampleRate;
        }
        return overflows;
    }

    /**
     * Time stamp of the encoder buffer; here the mapped time of the decoded buffer.
     */
    public long encoderTimeUs(long decoderUs, long mappedUs) {
        return mappedUs;
    }

    /**
     * Called after each encoder buffer is queued.
     */
    public void onWritten(long decoderUs, long encoderUs, int frames) {
    }

    public static ShortBuffer ensure(ShortBuffer buffer, int size) {
        if (buffer == null || buffer.capacity() < size) {
            return ShortBuffer.allocate(size);
        }
        buffer.clear();
        buffer.limit(size);
        return buffer;
    }

    /**
     * Copies frames from in to out, mixing the channels: mono is doubled to stereo, several
     * channels are averaged to mono, and more than two channels keep the first two for stereo.
     */
    public static void remix(ShortBuffer in, ShortBuffer out, int inChannels, int outChannels) {
        while (in.remaining() >= inChannels && out.remaining() >= outChannels) {
            if (inChannels == outChannels) {
                for (int c = 0; c < inChannels; c++) {
                    out.put(in.get());
                }
            } else if (outChannels == 1) {
                int sum = 0;
                for (int c = 0; c < inChannels; c++) {
                    sum += in.get();
                }
                out.put((short) (sum / inChannels));
            } else if (inChannels == 1) {
                short sample = in.get();
                out.put(sample);
                out.put(sample);
            } else {
                out.put(in.get());
                out.put(in.get());
                for (int c = 2; c < inChannels; c++) {
                    in.get();
                }
            }
        }
    }

    /**
     * Writes the frames of in to out at the rate factor (output rate / input rate) by linear
     * interpolation, stopping when out is full. Returns the frames written.
     */
    public static int resample(ShortBuffer in, ShortBuffer out, int channels, double rateFactor) {
        int inFrames = in.remaining() / channels;
        int base = in.position();
        if (rateFactor == 1.0) {
            int frames = Math.min(inFrames, out.remaining() / channels);
            in.limit(base + frames * channels);
            out.put(in);
            return frames;
        }
        int outFrames = Math.min((int) Math.ceil(inFrames * rateFactor), out.remaining() / channels);
        for (int i = 0; i < outFrames; i++) {
            double pos = i / rateFactor;
            int index = (int) pos;
            double frac = pos - index;
            int next = Math.min(index + 1, inFrames - 1);
            index = Math.min(index, inFrames - 1);
            for (int c = 0; c < channels; c++) {
                short a = in.get(base + index * channels + c);
                short b = in.get(base + next * channels + c);
                out.put((short) Math.round(a + (b - a) * frac));
            }
        }
        in.position(in.limit());
        return outFrames;
    }

    @Override
    public String describeState() {
        return "A-Q " + queue.size() + ",In " + buffersIn + ",Out " + buffersOut + ",Eos " + eosQueued;
    }
}
