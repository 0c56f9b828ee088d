package app.media.image.loader.thumb;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Picasso requests for media thumbnails. A video kept in MediaStore is asked for as
 * "thumb://&lt;id&gt;", which app.editor.background.ThumbnailRequestHandler serves; anything else
 * is loaded from its uri.
 */
public final class ThumbnailLoader {

    private ThumbnailLoader() {
    }

    public static RequestCreator load(Context context, Uri uri, String mimeType) {
        if (mimeType != null && mimeType.startsWith("video")
                && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String id = uri.getLastPathSegment();
            if (id != null && id.matches("\\d+")) {
                return Picasso.get().load(Uri.parse("thumb://" + id));
            }
        }
        return Picasso.get().load(uri);
    }
}
