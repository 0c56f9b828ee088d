package app.media.source;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

/** An input buffer that also carries a string sample. */
public class TaggedSampleBuffer extends DecoderInputBuffer {

    /**
     * Receives the loaded string sample and stays null until the sample stream writes it.
     */
    public String tag;

    public TaggedSampleBuffer(int bufferReplacementMode) {
        super(bufferReplacementMode);
    }
}
