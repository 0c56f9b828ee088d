package app.editor.panels;

import android.view.View;

import b.b.k.j_2;

public final class ClickRunner
  implements View.OnClickListener
{
  private final j_2 activity;
  private final Runnable action;
  
  public ClickRunner(j_2 paramActivity, Runnable paramRunnable)
  {
    activity = paramActivity;
    action = paramRunnable;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    // The click passes the stored activity and runnable to AnimCache.perform.
    AnimCache.perform(activity, action);
  }
}
