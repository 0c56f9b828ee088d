/*
 * Lengthens mono or stereo 16-bit audio by mixing in random low-level samples, each from 0 to 299.
 * The main loop either copies an input frame or inserts a noise frame, based on two ratios of what
 * is left. Input left after that is copied, and any remaining output space is filled with noise.
 */
package audio.stretch;

import java.nio.ShortBuffer;
import java.util.Random;

public class InsertAudioStretcher implements AudioStretcher {

    public static final Random random = new Random();

    public static float ratio(int first, int second) {
        return (float) first / second;
    }

    /*
    Assumes 16-bit samples.
     */

    @Override
    public void stretch(ShortBuffer in, ShortBuffer out, int channels) {
        if (in.remaining() >= out.remaining()) {
            throw new IllegalArgumentException("Illegal use of AudioStretcher.INSERT");
        }

        if (channels != 1 && channels != 2) {
            throw new IllegalArgumentException("Illegal use of AudioStretcher.INSERT. Channels:" + channels);
        }

        // Lengths are in frames. Example: stereo with 400 input shorts and 500 output slots gives
        // 200 input frames and floor(100 / 2) = 50 noise frames.
        int origLength = in.remaining() / channels;
        int insertionLength = (int) Math.floor(
                ((out.remaining() - in.remaining()) / (double) channels)
        );

        float inRatio = ratio(origLength, origLength);
        float injectRatio = ratio(insertionLength, insertionLength);

        int outLen = origLength;

        while (outLen > 0 && insertionLength > 0) {
            // Both ratios start at 1, so a frame is copied first. After that, noise is inserted
            // whenever the share of input frames left falls below the noise frames left divided by
            // the input frame count. Example: 199/200 < 50/200 is false, so copying continues.
            if (inRatio < injectRatio) {
                out.put((short) random.nextInt(300));
                if (channels == 2) {
                    out.put((short) random.nextInt(300));
                }
                insertionLength--;
                injectRatio = ratio(insertionLength, origLength);
            } else {
                outLen--;
                operator(in, out);
                if (channels == 2) {
                    operator(in, out);
                }
                inRatio = ratio(outLen, origLength);
            }
        }
        // Once all noise frames are placed, the remaining input is copied one sample at a time
        // while out has room.
        while (in.hasRemaining() && out.hasRemaining()) {
            operator(in, out);
        }
        // Fills whatever space is left with noise, such as the slot lost to floor when the length
        // difference is odd in stereo.
        while (out.hasRemaining()) {
            out.put((short) random.nextInt(300));
        }
    }

    // Copies one sample from in to out.
    private void operator(ShortBuffer in, ShortBuffer out) {
        out.put(in.get());
    }

}
