/*
 * When the observed view detaches, stores its color state in the owner's stateCache under position
 * and the first span value, then stops listening.
 */
package app.editor.panels;

import android.view.View;

import androidx.core.util.Pair;

public class DetachStateSaver extends ViewAttachListener {
    public final ColorPanelBinder owner;
    public final int position;
    public final int[] spans;
    public final ColorPanelBinder.ColorState listener;

    public DetachStateSaver(ColorPanelBinder owner, int position, int[] ints, ColorPanelBinder.ColorState listener) {
        this.owner = owner;
        this.position = position;
        this.spans = ints;
        this.listener = listener;
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        v.removeOnAttachStateChangeListener(this);
        // Only spans[0] enters the key, so spans must hold at least one value.
        owner.stateCache.put(new Pair<>(position, spans[0]), listener);
    }
}
