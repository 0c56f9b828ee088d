/*
 * A Picasso request handler for "documentcontent" URIs. It rewrites them to content URIs and looks
 * up the document's MIME type. For video it returns the sync frame closest to time 0. Otherwise,
 * or when no frame comes back, it returns the document's byte stream for Picasso to decode.
 * @SneakyThrows lets checked exceptions from opening the stream reach Picasso.
 */
package app;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.editor.overlay.EditorUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import okio.Okio;
import okio.Source;
import lombok.SneakyThrows;

public class DocumentThumbnailHandler extends RequestHandler {
    public Context context;

    public DocumentThumbnailHandler(Context context) {
        this.context = context;
    }

    @SneakyThrows
    @Override
    public RequestHandler.Result load(Request request, int level) {
        Uri fileUri = Uri.parse(request.uri.toString().replace("documentcontent", "content"));

        // URIs that are not document URIs are turned away with a null result.
        if (!DocumentsContract.isDocumentUri(context, fileUri)) {
            return null;
        }

        String mime = null;

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        // A null cursor or a failed query is caught and leaves mime null, so loading falls through
        // to the raw stream.
        try {
            cursor = resolver.query(fileUri, new String[]{DocumentsContract.Document.COLUMN_MIME_TYPE}, null, null, null);
            if (cursor.moveToFirst() && !cursor.isNull(0)){
                mime = cursor.getString(0);
            }
        } catch (Exception e) {
            String.valueOf("Failed query: " + e);
        } finally {
            EditorUtils.closeQuietly(cursor);
        }

        // A directory is treated like an unknown type.
        if (DocumentsContract.Document.MIME_TYPE_DIR.equals(mime)) {
            mime = null;
        }

        if (mime != null) {
            if (mime.startsWith("video")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap videoThumbnail;
                try {
                    retriever.setDataSource(context, fileUri);
                    // OPTION_CLOSEST_SYNC at time 0 takes the nearest key frame, which avoids
                    // decoding up to an exact time.
                    videoThumbnail = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } finally {
                    EditorUtils.closeQuietly(retriever);
                }

                if (videoThumbnail != null) {
                    return new RequestHandler.Result(videoThumbnail, Picasso.LoadedFrom.DISK);
                }
            }
        }

        // Reached for non-video types, unknown types, or a video with no frame.
        Source openSource = Okio.source(context.getContentResolver().openInputStream(fileUri));
        return new RequestHandler.Result(openSource, Picasso.LoadedFrom.DISK);
    }

    @Override
    public boolean canHandleRequest(Request request) {
        return "documentcontent".equals(request.uri.getScheme());
    }
}
