/*
 * Adds no members; it marks sample entries as mp4parser boxes.
 */
package app.mp4.sampleentry;

public interface SampleEntryBox extends com.coremedia.iso.boxes.Box {
}
