package app.encoder.stage;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.clock.Clock;
import app.queue.BufferQueue;
import audio.stretch.AudioStretcher;
import audio.timing.TimeMapper;
import audio.timing.TimeOffsets;

/**
 * Like PlainStage, but stamps the encoder buffers from the audio actually written: the first
 * buffer gets its mapped time and each later one follows on without gaps. The last decoded and
 * written times are kept in offsets.
 */
public class StretchStage extends PlainStage {

    public final Clock clock;
    public final TimeOffsets offsets;
    public long startUs = Long.MIN_VALUE;

    public StretchStage(MediaCodec decoder, MediaFormat decoderFormat, MediaCodec encoder,
                        MediaFormat encoderFormat, TimeMapper timeMapper, AudioStretcher stretcher,
                        BufferQueue pool, Clock clock, TimeOffsets offsets) {
        super(decoder, decoderFormat, encoder, encoderFormat, timeMapper, stretcher, pool);
        this.clock = clock;
        this.offsets = offsets;
    }

    @Override
    public long encoderTimeUs(long decoderUs, long mappedUs) {
        if (startUs == Long.MIN_VALUE) {
            startUs = mappedUs;
        }
        return startUs + clock.timeUs();
    }

    @Override
    public void onWritten(long decoderUs, long encoderUs, int frames) {
        clock.advance(frames, outputSampleRate);
        offsets.lastInputTime = decoderUs;
        offsets.lastOutputTime = encoderUs;
    }
}
