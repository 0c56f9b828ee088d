/*
 * Decodes the image at a path into a Bitmap for ImageRenderer.
 */
package render.player;

import android.graphics.Bitmap;

public interface ImageLoader {
    Bitmap load(String path);
}
