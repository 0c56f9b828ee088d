/*
 * Base of the sample entry boxes: a container box carrying a data reference index, 1 by default.
 */
package app.mp4.sampleentry;

public abstract class SampleEntry extends com.googlecode.mp4parser.AbstractContainerBox implements SampleEntryBox {
    public int dataReferenceIndex = 1;

    public SampleEntry(String type) {
        super(type);
    }
}
