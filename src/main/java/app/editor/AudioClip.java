/*
 * Holds one timed segment: a name, a mutable timeline position, an active flag and a fixed start
 * and end whose difference getDuration reports. The four-argument constructor sets active and gap
 * to true. The five-argument one takes the active flag and leaves gap false. addAudio treats runs
 * of segments with gap false as free room for a new clip.
 */
package app.editor;

public class AudioClip {
    public boolean active;
    public boolean gap;
    public final long endPosition;
    public final String name;
    public long position;
    public final long startPosition;

    public AudioClip(String name, long position, long startPosition, long endPosition) {
        this.name = name;
        this.position = position;
        this.active = true;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.gap = true;
    }

    public AudioClip(String name, long position, boolean active, long startPosition, long endPosition) {
        this.name = name;
        this.position = position;
        this.active = active;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    /**
     * Nothing keeps this non-negative; an end before the start gives a negative length.
     */
    public long getDuration() {
        return this.endPosition - this.startPosition;
    }

    @Override
    public String toString() {
        return new StringBuilder("AudioClip{, startPosition=")
            .append(this.startPosition)
            .append(", endPosition=")
            .append(this.endPosition)
            .append('}')
            .toString();
    }
}
