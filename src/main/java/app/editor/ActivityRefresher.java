/*
 * Runnable that calls showControls on the EditorActivity it was given when constructed, each time
 * it is run.
 */
package app.editor;

import com.velvavo.videoeditor.EditorActivity;

public final class ActivityRefresher
  implements Runnable
{
  private final EditorActivity activity;
  
  public ActivityRefresher(EditorActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    activity.showControls();
  }
}
