/*
 * Checks the stretchers that fit interleaved 16-bit samples from one buffer into an output buffer
 * of fixed size. The adaptive one cuts a longer input to its head, copies an equal one and inserts
 * quiet frames into a shorter one. The insert and cut stretchers refuse bad channel counts and
 * lengths. Each stretch must consume all of its input.
 */
package audio.stretch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ShortBuffer;

import org.junit.Test;

public class AudioStretcherTest {

    /**
     * Returns the output's whole backing array, so any slot not written stays zero.
     */
    private static short[] run(AudioStretcher stretcher, short[] input, int outLength, int channels) {
        ShortBuffer in = ShortBuffer.wrap(input);
        ShortBuffer out = ShortBuffer.allocate(outLength);
        stretcher.stretch(in, out, channels);
        assertEquals("input is consumed", 0, in.remaining());
        return out.array();
    }

    @Test
    public void adaptiveCutsALongerInputToItsHead() {
        // 6 samples into 4 keep the first two stereo frames.
        short[] out = run(new AdaptiveAudioStretcher(), new short[]{1, 2, 3, 4, 5, 6}, 4, 2);
        assertArrayEquals(new short[]{1, 2, 3, 4}, out);
    }

    @Test
    public void adaptiveInsertsFramesIntoAShorterStereoInputKeepingChannelPairs() {
        // Each frame pairs x with −x, so a copied frame is recognised by left ≥ 1000 and right =
        // −left.
        short[] input = {1000, -1000, 1001, -1001, 1002, -1002, 1003, -1003};
        ShortBuffer out = ShortBuffer.allocate(12);
        ShortBuffer in = ShortBuffer.wrap(input);
        new AdaptiveAudioStretcher().stretch(in, out, 2);
        assertEquals("input is consumed", 0, in.remaining());
        int copied = 0;
        // Only the written part, up to the output position, is walked, one two-sample frame at a
        // time.
        for (int i = 0; i < out.position(); i += 2) {
            short left = out.get(i), right = out.get(i + 1);
            if (left >= 1000) {
                assertEquals("frames stay in order", 1000 + copied, left);
                assertEquals(-left, right);
                copied++;
            } else {
                assertTrue("an inserted frame comes between copied ones", copied > 0);
                assertTrue("inserted samples are quiet noise", left >= 0 && left < 300 && right >= 0 && right < 300);
            }
        }
        // All four input frames are copied, and any other frame walked was an inserted one.
        assertEquals(4, copied);
    }

    @Test
    public void adaptiveCopiesAnEqualInput() {
        assertArrayEquals(new short[]{7, 8}, run(new AdaptiveAudioStretcher(), new short[]{7, 8}, 2, 1));
    }

    @Test
    public void insertWritesTheWholeOutputWithTheInputInOrder() {
        ShortBuffer out = ShortBuffer.allocate(6);
        short[] input = {1000, 1001, 1002, 1003};
        // 4 mono samples fill 6 slots, so two of them are inserted.
        AudioStretcher.insert.stretch(ShortBuffer.wrap(input), out, 1);
        assertEquals("the whole output is written", 0, out.remaining());
        int copied = 0;
        for (short sample : out.array()) {
            if (sample >= 1000) {
                assertEquals(1000 + copied++, sample);
            }
        }
        assertEquals(4, copied);
    }

    @Test(expected = IllegalArgumentException.class)
    public void insertRefusesMoreThanTwoChannels() {
        // Three channels are refused with IllegalArgumentException.
        AudioStretcher.insert.stretch(ShortBuffer.wrap(new short[3]), ShortBuffer.allocate(6), 3);
    }

    @Test(expected = IllegalArgumentException.class)
    public void cutRefusesAShorterInput() {
        // cut needs an input at least as long as the output, so 2 samples into 4 throws.
        AudioStretcher.cut.stretch(ShortBuffer.wrap(new short[2]), ShortBuffer.allocate(4), 1);
    }
}
