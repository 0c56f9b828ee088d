/*
 * Captures a holder and a map so loadFilterValues runs later, on whatever thread runs this
 * Runnable.
 */
package app.editor.panels;

import java.util.Map;

public final class MapApplyTask implements Runnable {
    private final TextToolsPanel holder;
    private final Map values;


    public MapApplyTask(TextToolsPanel holder, Map values) {
        this.holder = holder;
        this.values = values;
    }

    @Override
    public final void run() {
        holder.loadFilterValues(values);
    }
}
