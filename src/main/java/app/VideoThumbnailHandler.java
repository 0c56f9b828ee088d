/*
 * A Picasso request handler for URIs whose scheme starts with "video.". It strips that prefix to
 * get the real URI and returns the frame at time 0 from MediaMetadataRetriever. If no frame is
 * obtained, it returns the raw stream instead.
 */
package app;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import app.editor.overlay.EditorUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import okio.Okio;
import okio.Source;
import lombok.SneakyThrows;

public class VideoThumbnailHandler extends RequestHandler {
    public Context context;

    public VideoThumbnailHandler(Context context) {
        this.context = context;
    }

    @SneakyThrows
    @Override
    public RequestHandler.Result load(Request request, int level) {
        Uri fileUri = Uri.parse(request.uri.toString().replaceFirst("video.", ""));
        Bitmap videoThumbnail = null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, fileUri);
            // Any failure to read the frame leaves videoThumbnail null.
            videoThumbnail = retriever.getFrameAtTime(0L);
        } catch (Exception ignored) {
            // falls back to reading the stream below
        } finally {
            EditorUtils.closeQuietly(retriever);
        }

        if (videoThumbnail != null) {
            return new RequestHandler.Result(videoThumbnail, Picasso.LoadedFrom.DISK);
        } else {
            Source openSource = Okio.source(context.getContentResolver().openInputStream(fileUri));
            return new RequestHandler.Result(openSource, Picasso.LoadedFrom.DISK);
        }
    }

    @Override
    public boolean canHandleRequest(Request request) {
        return request.uri.getScheme() != null && request.uri.getScheme().startsWith("video.");
    }
}
