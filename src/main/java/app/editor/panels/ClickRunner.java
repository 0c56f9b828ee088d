/*
 * Click listener that passes its stored activity and Runnable to AnimCache.perform on every click,
 * instead of running the action directly.
 */
package app.editor.panels;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public final class ClickRunner
  implements View.OnClickListener
{
  private final AppCompatActivity activity;
  private final Runnable action;
  
  public ClickRunner(AppCompatActivity paramActivity, Runnable paramRunnable)
  {
    activity = paramActivity;
    action = paramRunnable;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    AnimCache.perform(activity, action);
  }
}
