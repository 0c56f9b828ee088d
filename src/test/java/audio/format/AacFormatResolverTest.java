/*
 * Checks how AacFormatResolver turns input audio formats into an AAC LC output format. Channel
 * count, sample rate, bitrate and input buffer size are derived from the inputs unless the builder
 * sets them. The pass-through resolver reports PASS_THROUGH.
 */
package audio.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.otaliastudios.transcoder.engine.TrackStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import testing.AppTest;

@RunWith(RobolectricTestRunner.class)
public class AacFormatResolverTest extends AppTest {

    /**
     * Builds an MPEG audio input format; a null bitrate leaves KEY_BIT_RATE unset.
     */
    static MediaFormat input(int sampleRate, int channels, Integer bitrate) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, sampleRate, channels);
        if (bitrate != null) {
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        }
        return format;
    }

    @Test
    public void mixesTracksToTheMostChannelsAndLowestRateWithBigInputBuffers() {
        MediaFormat out = new MediaFormat();
        TrackStatus status = AacFormatResolver.builder().build()
                .resolve(Arrays.asList(input(48000, 1, 128000), input(44100, 2, 192000)), out);
        assertEquals(TrackStatus.COMPRESSING, status);
        assertEquals(MediaFormat.MIMETYPE_AUDIO_AAC, out.getString(MediaFormat.KEY_MIME));
        assertEquals(2, out.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        assertEquals(44100, out.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        // Mono 48000 and stereo 44100 mix to 2 channels at 44100 Hz. The bitrate is rate ×
        // channels × 16 × 3/4 = 1,058,400, and mixing sets a 1 MiB input buffer.
        assertEquals(44100 * 2 * 16 * 3 / 4, out.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(MediaCodecInfo.CodecProfileLevel.AACObjectLC, out.getInteger(MediaFormat.KEY_AAC_PROFILE));
        assertEquals(1024 * 1024, out.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
    }

    @Test
    public void aSingleTrackKeepsItsOwnBitrateUnlessItIsJustItsSampleRate() {
        MediaFormat out = new MediaFormat();
        AacFormatResolver.builder().build().resolve(Collections.singletonList(input(44100, 2, 128000)), out);
        // A single input keeps its own 128000 bitrate and sets no max input size.
        assertEquals(128000, out.getInteger(MediaFormat.KEY_BIT_RATE));
        assertFalse(out.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE));

        out = new MediaFormat();
        // A bitrate equal to the sample rate, 44100, is replaced by 44100 × 1 × 16 × 3/4 =
        // 529,200.
        AacFormatResolver.builder().build().resolve(Collections.singletonList(input(44100, 1, 44100)), out);
        assertEquals(44100 * 16 * 3 / 4, out.getInteger(MediaFormat.KEY_BIT_RATE));
    }

    @Test
    public void setSettingsWinOverTheInputs() {
        AacFormatResolver.AacFormatBuilder builder = AacFormatResolver.builder();
        // Each builder field set here overrides what the 44100 Hz stereo input would give.
        builder.channelCount = 1;
        builder.sampleRate = 22050;
        builder.bitrate = 64000;
        builder.inputSizeClass = 3;
        MediaFormat out = new MediaFormat();
        builder.build().resolve(Collections.singletonList(input(44100, 2, 128000)), out);
        assertEquals(1, out.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        assertEquals(22050, out.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        assertEquals(64000, out.getInteger(MediaFormat.KEY_BIT_RATE));
        // Input size class 3 gives an 8 KiB maximum input size.
        assertEquals(8 * 1024, out.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
        // Pass-through answers PASS_THROUGH even with null inputs.
        assertEquals(TrackStatus.PASS_THROUGH, new PassThroughFormatResolver().resolve(null, out));
    }
}
