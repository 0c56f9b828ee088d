/*
 * Stand-in for the forked Matisse media picker's image engine interface (the fork is not served by
 * any registry): how the picker loads a thumbnail of a media item into a view.
 */
package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri);
}
