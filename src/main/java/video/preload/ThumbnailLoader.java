/*
 * Loads the image stored in a file into an ImageView.
 */
package video.preload;

import android.widget.ImageView;

import java.io.File;

public interface ThumbnailLoader {
    void load(File file, ImageView imageView);
}
