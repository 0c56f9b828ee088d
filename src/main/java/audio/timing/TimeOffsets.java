/*
 * Mutable holder of the last input and output times, both starting at zero.
 */
package audio.timing;

public class TimeOffsets {

    public long lastInputTime;
    public long lastOutputTime;

    public TimeOffsets() {
        lastInputTime = 0;
        lastOutputTime = 0;
    }
}
