/*
 * Pairs a priority with a duration that starts at 2000 milliseconds.
 */
package app.editor;

public class TimingConfig {
    public long durationMillis;
    public int priority;
    public TimingConfig(int priority) {
        this.priority = priority;
        durationMillis = 2000;
    }
}
