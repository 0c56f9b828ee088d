/*
 * Stand-in for the forked Matisse media picker's Picasso image engine (the fork is not served by
 * any registry). Thumbnails load through PicassoRequests, so videos show a
 * frame through the app's "video." scheme.
 */
package com.zhihu.matisse.engine.impl;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.zhihu.matisse.engine.ImageEngine;

public class PicassoEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri) {
        PicassoRequests.load(context, uri, null).resize(resize, resize).centerCrop().into(imageView);
    }
}
