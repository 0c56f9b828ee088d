/*
 * Wraps a click so the target view is first detached from its parent and the click is then
 * forwarded unchanged to the wrapped listener.
 */
package app.editor.overlay;

import android.view.View;

public final class ClickDelegate implements View.OnClickListener {
   private final View target;
   private final View.OnClickListener listener;

   public ClickDelegate(View view, View.OnClickListener listener) {
      this.target = view;
      this.listener = listener;
   }

   @Override
   public final void onClick(View view) {
      EditorUtils.removeFromParent(this.target);
      this.listener.onClick(view);
   }
}
