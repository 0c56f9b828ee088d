/*
 * Picks a shared stretcher by comparing remaining samples: insert when the input is shorter than
 * the output space, cut when longer, pass-through when equal.
 */
package audio.stretch;

import java.nio.ShortBuffer;

public class AdaptiveAudioStretcher implements AudioStretcher {

    @Override
    public void stretch(ShortBuffer in, ShortBuffer out, int channels) {
        if (in.remaining() < out.remaining()) {
            insert.stretch(in, out, channels);
        } else if (in.remaining() > out.remaining()) {
            cut.stretch(in, out, channels);
        } else {
            passThrough.stretch(in, out, channels);
        }
    }

}
