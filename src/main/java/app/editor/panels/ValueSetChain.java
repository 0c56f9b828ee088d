/*
 * Groups animations into chains that share a frame index and an enabled flag. A ChainBuilder
 * changes interpolation and duration for every animation in a chain at once. Each builder method
 * works on the last chain in its public chains list, so a chain must be added to that list before
 * calling any of them.
 */
package app.editor.panels;

import app.ui.animation.BaseAnimation;

import java.util.ArrayList;
import java.util.List;

public class ValueSetChain {

    /**
     * Set by ChainBuilder.enable and index, and never cleared here.
     */
    public boolean enabled;
    public int index;
    public BaseAnimation[] entries;

    public ValueSetChain(BaseAnimation... entries) {
        this.entries = entries;
    }

    public static class ChainBuilder {

        public List<ValueSetChain> chains = new ArrayList<>();

        /**
         * On an empty chains list get(-1) throws IndexOutOfBoundsException, and so do the other
         * builder methods.
         */
        public ChainBuilder enable() {
            chains.get(chains.size() - 1).enabled = true;
            return this;
        }

        /**
         * The interpolation id is the index of the first FilterRegistry entry whose type matches.
         * If none matches, the entries keep their old id. A null entry throws a
         * NullPointerException.
         */
        public ChainBuilder filter(InterpType apply) {
            ValueSetChain chain = chains.get(chains.size() - 1);
            for (int i = 0; i < chain.entries.length; i++) {
                BaseAnimation entry = chain.entries[i];
                if (entry == null) {
                    throw null;
                }
                for (int j = 0; j < FilterRegistry.registry.size(); j++) {
                    if (FilterRegistry.registry.get(j).type == apply) {
                        entry.setInterpolationId(j);
                        break;
                    }
                }
            }
            return this;
        }

        /**
         * Stores the frame on the last chain and returns the builder so calls can be chained.
         */
        public ChainBuilder index(int frame) {
            chains.get(chains.size() - 1).index = frame;
            return this;
        }

        /**
         * Sets the duration of the entry at entryIndex, or of every entry when entryIndex is -1.
         */
        public ChainBuilder duration(long duration, int entryIndex) {
            ValueSetChain chain = chains.get(chains.size() - 1);
            for (int i = 0; i < chain.entries.length; i++) {
                // duration(300, 1) sets only entries[1]; an index outside the array changes
                // nothing.
                if (entryIndex != -1 && entryIndex != i) {
                    continue;
                }
                chain.entries[i].setDuration(duration);
            }
            return this;
        }
    }
}
