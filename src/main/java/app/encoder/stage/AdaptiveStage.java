package app.encoder.stage;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.queue.BufferQueue;
import audio.stretch.AudioStretcher;
import audio.timing.TimeMapper;

/**
 * Like PlainStage, but takes any input sample rate (resampled to the encoder's) and writes the
 * given channel count (the encoder's when channels is not 1 or 2).
 */
public class AdaptiveStage extends PlainStage {

    public AdaptiveStage(MediaCodec decoder, MediaFormat decoderFormat, MediaCodec encoder,
                         MediaFormat encoderFormat, TimeMapper timeMapper, AudioStretcher stretcher,
                         BufferQueue pool, int channels) {
        super(decoder, decoderFormat, encoder, encoderFormat, timeMapper, stretcher, pool,
                channels == 1 || channels == 2 ? channels
                        : encoderFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
    }
}
