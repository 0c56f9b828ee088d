/*
 * When a dialog button is clicked, turns two time arrays into milliseconds and reports a LifeSpan
 * through the callback only when the end is later than the start.
 */
package app.editor.panels;

import android.content.DialogInterface;

import app.editor.overlay.EditorUtils;
import app.overlay.text.LifeSpan;

public class RangeDialogListener implements DialogInterface.OnClickListener {
    public final int[] startPositions;
    public final int[] endPositions;
    public final ValueCallback callback;

    public RangeDialogListener(int[] startPositions, int[] endPositions, ValueCallback callback) {
        this.startPositions = startPositions;
        this.endPositions = endPositions;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        long start = EditorUtils.timeToMillis(startPositions);
        long end = EditorUtils.timeToMillis(endPositions);
        // Equal or reversed times are dropped without notice; start 5000 and end 5000 report
        // nothing.
        if (end > start) {
            LifeSpan lifeSpan = LifeSpan.create(start, end);
            if (callback != null)
                callback.onValue(lifeSpan);
        }
    }
}
