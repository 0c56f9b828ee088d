package app.overlay;

import android.content.DialogInterface;

/**
 * Dialog button listener whose onClick body is empty, ignoring every click.
 */
public class EmptyClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
