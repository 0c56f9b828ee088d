package video.preload.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import video.preload.ResultCallback;

/**
 * Extracts single video frames with MediaMetadataRetriever, scaled so that the shorter side is
 * size pixels. Loads run on the given executor; the preloader keeps one pending future per task
 * id in pendingFutures so a newer request can cancel an older one.
 */
public class BitmapLoader {
    public final Context context;
    public final int size;
    public final ExecutorService executor;
    public final Map<Integer, Future> pendingFutures = new HashMap<>();
    public final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    /** The url the retriever is currently set to, so repeated loads of one video reuse it. */
    public String currentUrl;

    public BitmapLoader(Context context, int size, ExecutorService executor) {
        this.context = context;
        this.size = size;
        this.executor = executor;
    }

    /**
     * Reads the frame nearest to positionMs (a negative position takes the retriever's
     * representative frame) and hands it, or null when no frame could be read, to callback.
     * Runs on the calling thread.
     */
    public void load(String url, ResultCallback<Bitmap> callback, long positionMs) {
        Bitmap frame = null;
        try {
            if (!url.equals(currentUrl)) {
                currentUrl = null;
                retriever.setDataSource(context, Uri.parse(url));
                currentUrl = url;
            }
            frame = retriever.getFrameAtTime(positionMs < 0 ? -1 : positionMs * 1000,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame != null && size > 0) {
                int shorter = Math.min(frame.getWidth(), frame.getHeight());
                if (shorter > size) {
                    float scale = (float) size / shorter;
                    Bitmap scaled = Bitmap.createScaledBitmap(frame,
                            Math.max(1, Math.round(frame.getWidth() * scale)),
                            Math.max(1, Math.round(frame.getHeight() * scale)), true);
                    if (scaled != frame) {
                        frame.recycle();
                    }
                    frame = scaled;
                }
            }
        } catch (RuntimeException e) {
            frame = null;
        }
        callback.onResult(frame);
    }
}
