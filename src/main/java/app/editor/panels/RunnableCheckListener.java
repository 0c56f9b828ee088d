/*
 * Adapts a Runnable to RadioGroup check changes, running it on every change whichever button
 * became checked.
 */
package app.editor.panels;

import android.widget.RadioGroup;

public final class RunnableCheckListener implements RadioGroup.OnCheckedChangeListener {
    private final Runnable action;

    public RunnableCheckListener(Runnable action) {
        this.action = action;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        this.action.run();
    }
}
