/*
 * Base for attach-state listeners that ignores attach events, leaving subclasses to handle only
 * detach.
 */
package app.editor.panels;

import android.view.View;

public abstract class ViewAttachListener
  implements View.OnAttachStateChangeListener
{
  @Override
  public void onViewAttachedToWindow(View paramView) {}
}
