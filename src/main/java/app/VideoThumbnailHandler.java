package app;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import i.n;
import lombok.SneakyThrows;

/**
 * Serves images for requests whose scheme starts with "video."; that prefix is stripped to get the
 * real URI.
 */
public class VideoThumbnailHandler extends d.n.a.z {
    public Context context;

    public VideoThumbnailHandler(Context context) {
        this.context = context;
    }

    @SneakyThrows
    @Override
    public d.n.a.z.a_2 a(d.n.a.x request, int level) {
        Uri fileUri = Uri.parse(request.d_4.toString().replaceFirst("video.", ""));
        Bitmap videoThumbnail = null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, fileUri);
            videoThumbnail = retriever.getFrameAtTime(0L);
        } catch (Exception ignored) {
            // falls back to reading the stream below
        } finally {
            b.x.v.a(retriever);
        }

        if (videoThumbnail != null) {
            return new d.n.a.z.a_2(videoThumbnail, d.n.a.u.e_2.DISK);
        } else {
            // If no frame could be read, the file's raw stream is handed back instead.
            i.v openSource = n.a(context.getContentResolver().openInputStream(fileUri));
            return new d.n.a.z.a_2(openSource, d.n.a.u.e_2.DISK);
        }
    }

    @Override
    public boolean a(d.n.a.x request) {
        return request.d_4.getScheme() != null && request.d_4.getScheme().startsWith("video.");
    }
}
