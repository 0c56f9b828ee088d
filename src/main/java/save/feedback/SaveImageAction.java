/*
 * Bolts continuation that, once the preceding task completes, passes it and the stored ImageView
 * to SaveStatusActivity.showThumbnail; its own result is null.
 */
package save.feedback;

import android.widget.ImageView;

import bolts.Continuation;
import bolts.Task;

import com.velvavo.save.SaveStatusActivity;

public final class SaveImageAction implements Continuation {
  private final ImageView imageView;

  public SaveImageAction(ImageView saveMessageImage) {
    imageView = saveMessageImage;
  }

  @Override public final Object then(Task completedTask) {
    SaveStatusActivity.showThumbnail(imageView, completedTask);
    return null;
  }
}
