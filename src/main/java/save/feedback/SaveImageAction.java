package save.feedback;

import android.widget.ImageView;

import c.e_2;
import c.g_2;

import com.velvavo.save.SaveStatusActivity;

public final class SaveImageAction implements e_2 {
  private final ImageView imageView;

  public SaveImageAction(ImageView saveMessageImage) {
    imageView = saveMessageImage;
  }

  /**
   * Binds the finished task's thumbnail into the stored view; the return value is always null.
   */
  @Override public final Object a(g_2 completedTask) {
    SaveStatusActivity.bindThumbnail(imageView, completedTask);
    return null;
  }
}
