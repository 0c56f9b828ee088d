package app.media.source;

import d.e.b.b.e2.f_2;

/** An input buffer that also carries a string sample. */
public class TaggedSampleBuffer extends f_2 {

    /**
     * Receives the loaded string sample and stays null until the sample stream writes it.
     */
    public String tag;

    public TaggedSampleBuffer(int bufferReplacementMode) {
        super(bufferReplacementMode);
    }
}
