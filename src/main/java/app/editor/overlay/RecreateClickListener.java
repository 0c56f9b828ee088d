/*
 * Dialog button handler that recreates the given activity for every button, because the which
 * argument is ignored.
 */
package app.editor.overlay;

import android.app.Activity;
import android.content.DialogInterface;

public final class RecreateClickListener implements android.content.DialogInterface.OnClickListener {
   private final Activity activity;

   public RecreateClickListener(Activity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.recreate();
   }
}
