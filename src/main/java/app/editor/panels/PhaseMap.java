/*
 * Maps the enter and exit animation phases to one value each, all held in one hash map keyed by
 * AnimationType.
 */
package app.editor.panels;

import app.ui.animation.AnimationType;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores a value for the enter and the exit phase.
 */
public class PhaseMap<T> {

    /**
     * A phase that was never set reads back as null, and setting it again replaces the old value.
     */
    public Map<AnimationType, T> values = new HashMap<>();

    public T getEnter() {
        return get(AnimationType.ENTER);
    }

    public T get(AnimationType phase) {
        return values.get(phase);
    }

    public void setEnter(T enter) {
        values.put(AnimationType.ENTER, enter);
    }

    public T getExit() {
        return get(AnimationType.EXIT);
    }

    public void setExit(T exit) {
        values.put(AnimationType.EXIT, exit);
    }
}
