/*
 * A Picasso handler for thumb URIs whose host is a MediaStore video id. On Android Q and later it
 * asks the content resolver for a 512 by 385 thumbnail. Earlier versions open the stored thumbnail
 * file, ask MediaStore to generate one if it is absent, then decode it. If a file is not found,
 * the host string is tried as a file path with ThumbnailUtils.
 */
package app.editor.background;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Size;

import com.velvavo.transcoder.App;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import app.editor.overlay.EditorUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ThumbnailRequestHandler extends RequestHandler {

    /**
     * Returns a read-only descriptor over the DATA path of the first thumbnail row for the id, or
     * null when no row matches. The cursor is closed in every case. The method throws
     * FileNotFoundException when the stored path cannot be opened.
     */
    public static AssetFileDescriptor openThumbnailFile(Context context, long id)
            throws FileNotFoundException {
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Thumbnails.DATA}, "video_id=" + id, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                return new AssetFileDescriptor(ParcelFileDescriptor.open(new File(cursor.getString(0)),
                        ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
            } else {
                return null;
            }
        } finally {
            EditorUtils.closeQuietly(cursor);
        }
    }

    @Override
    public boolean canHandleRequest(Request request) {
        return "thumb".equals(request.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) {

        String url = request.uri.getHost();
        try {
            // The URI host is read as the numeric video id.
            long mediaId = Long.parseLong(url);
            Bitmap bitmap=null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId);
                bitmap = App.appContext.getContentResolver().loadThumbnail(uri, new Size(512, 385), null);
            } else {
                Context context = App.appContext;
                ContentResolver contentResolver = context.getContentResolver();

                //old version doesnt have loadThumbnail API
                //does the thumb exist? return that
                AssetFileDescriptor assetFileDescriptor = openThumbnailFile(context, mediaId);
                //not found in MediaStore: generate a new one
                if (assetFileDescriptor == null) {
                    //fetch media thumbnail will generate the bitmap
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only bounds are decoded, so getThumbnail is called to make MediaStore create
                    // the thumbnail. The file is then looked up again.
                    options.inJustDecodeBounds = true;
                    MediaStore.Video.Thumbnails.getThumbnail(contentResolver, mediaId,
                            MediaStore.Video.Thumbnails.MINI_KIND, options);
                    assetFileDescriptor = openThumbnailFile(context, mediaId);
                }
                if (assetFileDescriptor == null) {
                    // Still no thumbnail after generation, so Picasso gets no result.
                    return null;
                }
                FileDescriptor fd = assetFileDescriptor.getFileDescriptor();
                // The bitmap is decoded from the descriptor before the AssetFileDescriptor is
                // closed.
                bitmap = BitmapFactory.decodeStream(new FileInputStream(fd));
                assetFileDescriptor.close();
            }
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        } catch (FileNotFoundException e) {
            //try using key as path
            Bitmap thumbnail = null;
            // The host string is passed as a file path to decode a frame directly.
            thumbnail = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND);
            return thumbnail == null ? null : new Result(thumbnail, Picasso.LoadedFrom.DISK);
        } catch (IOException e) {
            //couldnt get the thumb
        }
        // Other IO failures yield no result.
        return null;
    }
}
