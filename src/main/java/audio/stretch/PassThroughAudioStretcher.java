/*
 * Copies all of in into out unchanged and rejects input longer than out's remaining space.
 * Unfilled space in out is left as it was.
 */
package audio.stretch;

import java.nio.ShortBuffer;

public class PassThroughAudioStretcher implements AudioStretcher {

    @Override
    public void stretch(ShortBuffer in, ShortBuffer out, int channels) {
        if (in.remaining() > out.remaining()) {
            throw new IllegalArgumentException("Illegal use of PassThroughAudioStretcher");
        }
        out.put(in);
    }

}
