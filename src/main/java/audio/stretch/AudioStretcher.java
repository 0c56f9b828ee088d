/*
 * Contract for copying 16-bit samples from in into out for a channel count, with shared
 * pass-through, cut and insert instances kept as interface constants.
 */
package audio.stretch;

import java.nio.ShortBuffer;

@SuppressWarnings("unused")
public interface AudioStretcher {

    AudioStretcher passThrough = new PassThroughAudioStretcher();
    AudioStretcher cut = new CutAudioStretcher();
    AudioStretcher insert = new InsertAudioStretcher();

    void stretch(ShortBuffer in, ShortBuffer out, int channels);

}
