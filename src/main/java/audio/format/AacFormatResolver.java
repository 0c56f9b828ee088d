/*
 * Fills an output MediaFormat from the list of input track formats and a config made by
 * AacFormatBuilder, and always reports COMPRESSING. Channel count defaults to the largest input
 * count and sample rate to the smallest input rate. Bitrate defaults either to the single input's
 * own bitrate or to three quarters of the 16-bit PCM rate. On the first call it also writes
 * inputSizeClass back into the config, and later calls with the same config reuse that value.
 */
package audio.format;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.otaliastudios.transcoder.engine.TrackStatus;

import java.util.List;

public class AacFormatResolver implements FormatResolver {


    public AacFormatConfig config;

    public AacFormatResolver(AacFormatConfig config) {
        this.config = config;
    }

    public static AacFormatBuilder builder() {
        return new AacFormatBuilder();
    }

    @Override
    public TrackStatus resolve(List<MediaFormat> mediaFormats, MediaFormat mediaFormat) {
        // get max channel count
        int maxChannels = 0;
        // -1 means derive from the inputs. mediaFormats must be non-empty, since get(0) below
        // fails on an empty list.
        if (config.channelCount == -1) {
            for (MediaFormat format : mediaFormats) {
                maxChannels = Math.max(maxChannels,
                        format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            }
        } else {
            maxChannels = config.channelCount;
        }

        // get min sample rates
        int minSampleRate = mediaFormats.get(0).getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // Stays true only while every input rate equals the first. It is also cleared when a
        // configured rate differs from the minimum.
        boolean allSame = true;

        for (int i = 1; i < mediaFormats.size(); i++) {
            int sampleRate = mediaFormats.get(i).getInteger(MediaFormat.KEY_SAMPLE_RATE);
            if (sampleRate != minSampleRate) {
                allSame = false;
            }
            if (minSampleRate > sampleRate) {
                minSampleRate = sampleRate;
            }
        }

        int sampleRate = (config.sampleRate == -1) ? minSampleRate : config.sampleRate;
        if (sampleRate != minSampleRate) {
            allSame = false;
        }

        long desiredBitrate;

        /*
        If only one audio track is present and the config is left at its defaults,
        the encoder bitrate is taken from the input bitrate.
         */
        if (mediaFormats.size() == 1 && config.channelCount == -1 && config.sampleRate == -1 && config.bitrate == Long.MIN_VALUE && mediaFormats.get(0).containsKey(MediaFormat.KEY_BIT_RATE) && mediaFormats.get(0).getInteger(MediaFormat.KEY_BIT_RATE) > 0
                && mediaFormats.get(0).getInteger(MediaFormat.KEY_BIT_RATE) != mediaFormats.get(0).getInteger(MediaFormat.KEY_SAMPLE_RATE)) {
            // This path needs exactly one input, an all-default config and a positive input
            // bitrate that differs from the input's sample rate.
            desiredBitrate = mediaFormats.get(0).getInteger(MediaFormat.KEY_BIT_RATE);
        } else {
            // Example for 44100 Hz stereo: 44100 × 2 × 16 = 1,411,200, and × 0.75 = 1,058,400 bits
            // per second.
            desiredBitrate = (config.bitrate == Long.MIN_VALUE) ? (long) (((long) sampleRate * maxChannels * 16) * 0.75) :
                    config.bitrate;
        }

        mediaFormat.setString(MediaFormat.KEY_MIME, config.mime);
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, maxChannels);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int) desiredBitrate);
        // The default mime equals MIMETYPE_AUDIO_AAC, so an unchanged builder always gets the LC
        // profile.
        if (MediaFormat.MIMETYPE_AUDIO_AAC.equalsIgnoreCase(config.mime)) {
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        }

        if (config.inputSizeClass == 0) { // default value
            // 1 when all sample rates match, 2 otherwise
            config.inputSizeClass = allSame ? 1 : 2;
        }

        // Class 2 sets a 1 MiB maximum input size and class 3 sets 8 KiB. Class 1, or any other
        // value, leaves the key unset.
        if (config.inputSizeClass == 2) {
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 1024);
        } else if (config.inputSizeClass == 3) {
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8 * 1024);
        }

        return TrackStatus.COMPRESSING;
    }

    /**
     * Values are copied from the builder. -1 for channels or rate and Long.MIN_VALUE for bitrate
     * mean "derive from inputs", and 0 for inputSizeClass means "choose on first resolve".
     */
    public static class AacFormatConfig {

        public String mime;
        public int channelCount;
        public int sampleRate;
        public long bitrate;

        public int inputSizeClass;

    }

    public static class AacFormatBuilder {

        public int channelCount = -1;
        public int sampleRate = -1;
        public long bitrate = Long.MIN_VALUE;
        public String mime = "audio/mp4a-latm";
        public int inputSizeClass = 0;

        public AacFormatResolver build() {
            AacFormatConfig config = new AacFormatConfig();

            config.channelCount = channelCount;
            config.sampleRate = sampleRate;
            config.bitrate = bitrate;
            config.mime = mime;
            config.inputSizeClass = inputSizeClass;

            return new AacFormatResolver(config);
        }
    }


}
