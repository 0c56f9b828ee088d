/*
 * Routes clicks from a dialog's positive, negative and close buttons, matched by view id, to
 * whichever of three optional Runnables is set. Clicks on any other view, or on a button whose
 * action is null, do nothing.
 */
package app.editor;

import android.view.View;

import com.velvavo.videoeditor.R;

public class DialogButtonListener implements View.OnClickListener {
        public Runnable positiveAction, negativeAction, closeAction;

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.positive_btn) {
                if (positiveAction != null) {
                    positiveAction.run();
                }
            } else if (v.getId() == R.id.negative_btn) {
                if (negativeAction != null) {
                    negativeAction.run();
                }
            } else if (v.getId() == R.id.dialog_close) {
                if (closeAction != null) {
                    closeAction.run();
                }
            }
        }
    }
