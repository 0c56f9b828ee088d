/*
 * Stores each checkbox toggle of a multi-choice dialog into the array passed in.
 */
package app.editor.panels;

import android.content.DialogInterface;

public final class BooleanArrayChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    /**
     * Held by reference, so the caller reads the results from its own array; which must be a valid
     * index into it.
     */
    private final boolean[] checkedStates;

    public BooleanArrayChoiceListener(boolean[] checkedStates) {
        this.checkedStates = checkedStates;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
        this.checkedStates[which] = isChecked;
    }
}
