/*
 * Fills out with the leading samples of in and discards the rest, leaving in fully consumed.
 */
package audio.stretch;

import java.nio.ShortBuffer;

public class CutAudioStretcher implements AudioStretcher {

    @Override
    public void stretch(ShortBuffer in, ShortBuffer out, int channels) {
        if (in.remaining() < out.remaining()) {
            throw new IllegalArgumentException("Illegal use of CutAudioStretcher");
        }
        // Example: 1000 samples in, 800 free in out. The limit drops by 200, so put copies 800.
        // Restoring the limit and moving position to it marks the other 200 as read.
        int diff = in.remaining() - out.remaining();
        in.limit(in.limit() - diff);
        out.put(in);
        // undo changes made to in
        in.limit(in.limit() + diff);
        in.position(in.limit());
    }

}
