package app.font;

import android.content.DialogInterface;

/**
 * Runs the owner's pending action when a dialog button is clicked.
 */
public class DialogRunListener implements DialogInterface.OnClickListener {
    public final FontListAdapter owner;

    public DialogRunListener(FontListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The action is read at click time, so one set after the dialog was built still runs; with
        // none set the click does nothing.
        Runnable action = owner.pendingAction;
        if (action != null) {
            action.run();
        }
    }
}
