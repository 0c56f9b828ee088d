/*
 * Dialog button listener that only dismisses the dialog it belongs to.
 */
package app.editor.overlay;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface d, int w) { d.dismiss(); }
}
