package render.transition;

import android.util.LruCache;

import com.otaliastudios.opengl.draw.GlDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Groups transitions with a shared timestamp buffer that their describe methods read.
 */
public class TransitionSet {
    public LruCache<String, GlDrawable> cache = new LruCache<>(5);
    public List<TransitionFrame> frames = new ArrayList<>();
    /**
     * Fixed at 10000 entries; count is how many hold data, and collectStatus sets all of them to
     * -1.
     */
    public long[] timestamps = new long[10000];
    public List<? extends TimedTransition> transitions;
    public int count;

    /**
     * Create a new TransitionSet.
     * @param transitions List of Transition instances
     */
    public TransitionSet(List<? extends TimedTransition> transitions) {
        this.transitions = transitions;
    }

    /**
     * Check if any Transitions are currently active.
     * @return A boolean representing whether any transitions are currently active.
     */
    public boolean anyActive() {
        // An empty list gives false.
        for (TimedTransition transition : transitions) {
            if (transition.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reset all transitions within the TransitionSet.
     */
    public void resetAll() {
        for (TimedTransition transition : transitions) {
            transition.reset();
        }
    }

    /**
     * Joins the descriptions of all transitions, then clears the recorded timestamps and count.
     */
    public String collectStatus() {
        StringBuilder message = new StringBuilder();
        // count is read before the reset below, so describe sees the recorded length.
        int last = count;
        // Precision passed to describe is 4, or 3 when there are more than 5 transitions.
        int s = 4;
        if (transitions.size() > 5) {
            s = 3;
        }
        for (TimedTransition transition : transitions) {
            message.append(transition.describe(last, timestamps, s));
            // Every entry is followed by " ,", so two transitions give "a ,b ,".
            message.append(" ,");
        }
        // This must stay after the loop, or describe would receive cleared timestamps.
        Arrays.fill(timestamps, -1);
        count = 0;
        return message.toString();
    }
}
