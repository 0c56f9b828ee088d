/*
 * Moves the undo history to the position in its limit field off the main thread, by replaying
 * stored region snapshots into the history's base bitmap, then refreshes the editor on completion.
 * Each moved step swaps stacks, carrying a fresh snapshot of the pixels it overwrites.
 */
package app.crop.overlay;

import android.os.AsyncTask;

public class HistoryRebuildTask extends AsyncTask<Void, Void, Void> {
    public final UndoHistory history;
    public final Runnable onDone;

    public HistoryRebuildTask(UndoHistory history, Runnable onDone) {
        super();
        this.history = history;
        this.onDone = onDone;
    }

    @Override
    public Void doInBackground(Void[] params) {
        // Undo steps until the undo stack is down to the target size.
        for (int n = history.undoStack.size(); n > history.limit; n--) {
            UndoHistory.Step step = history.undoStack.pop();
            // Snapshots the current pixels before overwriting them, so the opposite move can
            // restore them.
            history.redoStack.push(history.createStepFromMask(step.bounds, step.label));
            history.baseCanvas.drawRect(step.bounds, history.clearPaint);
            step.bitmap.ensureLoaded();
            history.baseCanvas.drawBitmap(step.bitmap.bitmap, (float)step.bounds.left, (float)step.bounds.top, history.srcPaint);
        }
        // Redo steps until the undo stack is up to the target size.
        while (history.undoStack.size() < history.limit) {
            UndoHistory.Step step = history.redoStack.pop();
            history.undoStack.push(history.createStepFromMask(step.bounds, step.label));
            history.baseCanvas.drawRect(step.bounds, history.clearPaint);
            step.bitmap.ensureLoaded();
            history.baseCanvas.drawBitmap(step.bitmap.bitmap, (float)step.bounds.left, (float)step.bounds.top, history.srcPaint);
        }

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs after the replay finishes, recopying the restored source into the editor's base
        // layer before listeners and the callback run.
        history.editor2.resetBaseLayer();
        history.notifyState();
        this.onDone.run();
    }
}
