package app.clock;

/**
 * Counts audio written, in frames at a sample rate, and gives the time it spans.
 */
public class Clock {

    public long frames;
    public int sampleRate;

    public void advance(long frameCount, int rate) {
        // A rate change restarts the count from the time reached so far.
        if (sampleRate != rate && sampleRate != 0) {
            frames = frames * rate / sampleRate;
        }
        sampleRate = rate;
        frames += frameCount;
    }

    /**
     * Time of all frames counted so far, in microseconds.
     */
    public long timeUs() {
        return sampleRate == 0 ? 0 : frames * 1_000_000L / sampleRate;
    }
}
