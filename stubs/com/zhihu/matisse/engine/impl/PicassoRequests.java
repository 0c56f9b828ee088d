/*
 * Stand-in for the forked Matisse media picker's thumbnail request helper (the fork is not
 * served by any registry). It builds a
 * Picasso request for a picked item: videos go through the app's "video." scheme, which
 * app.VideoThumbnailHandler serves with a frame of the video; everything else loads directly.
 */
package com.zhihu.matisse.engine.impl;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class PicassoRequests {

    private PicassoRequests() {
    }

    /**
     * @param mimeType the item's MIME type, or null to look it up from the uri
     */
    public static RequestCreator load(Context context, Uri uri, String mimeType) {
        String type = mimeType;
        if (type == null) {
            if ("content".equals(uri.getScheme())) {
                type = context.getContentResolver().getType(uri);
            } else {
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }
        if (type != null && type.startsWith("video")) {
            return Picasso.get().load(Uri.parse("video." + uri));
        }
        return Picasso.get().load(uri);
    }
}
