package app.overlay;

import android.content.DialogInterface;

/**
 * Dialog button listener that runs its stored Runnable whenever any button of the dialog is
 * clicked.
 */
public class RunnableClickListener implements DialogInterface.OnClickListener {
    public final Runnable action;

    public RunnableClickListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        action.run();
    }
}
