/*
 * Builds small argument Bundles, a fixed set of audio attributes and media sources that play a
 * single image for a set time. createImageSource wraps a shared DataSource.Factory in a
 * FallbackDataSource whose callback shows a corrupted-file toast on the main thread. The image is
 * described as an image-sample Format keyed by its URI string and loaded through a
 * SingleSampleMediaSource, with load errors treated as end of stream. The shared factory is built
 * from App.application when the class loads, so that field must be set before this class is first
 * used.
 */
package app.editor;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;

import app.FallbackDataSource;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Assertions;

/** Helpers for argument bundles and image media sources. */
public class ImageSources {

    /**
     * The Bundle is sized for the one entry it will ever hold.
     */
    public static Bundle singleArgument(String key, int value) {
        Bundle b = new Bundle(1);
        b.putInt(key, value);
        return b;
    }

    public static Bundle singleArgument(String key, String value) {
        Bundle b = new Bundle(1);
        b.putString(key, value);
        return b;
    }

    /**
     * Each setter gets the fixed value from the local just above, so every call returns attributes
     * equal to the last.
     */
    public static AudioAttributes defaultConfig() {
        int R = 3;
        int X = 0;
        int Y = 1;
        int P = 1;
        return new AudioAttributes.Builder().setContentType(R).setFlags(X).setUsage(Y).setAllowedCapturePolicy(P).build();
    }

    /**
     * Shared by every image source; createImageSource wraps a fresh data source from it for each
     * load.
     */
    public static final DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(App.application);

    public static MediaSource createImageSource(Context context, Uri uri, long imageDuration) {
        // The lambda runs once per load, so each load gets its own FallbackDataSource; the
        // callback may fire on a loader thread, which is why it checks the thread before touching
        // Toast.
        DataSource.Factory factory = () -> new FallbackDataSource(new DefaultDataSource(context, dataSourceFactory.createDataSource()), () -> {
            // the toast is always shown on the main thread
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                Toast.makeText(App.application, R.string.dialog_corrupted_file, Toast.LENGTH_SHORT).show();
            } else {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(App.application, R.string.dialog_corrupted_file, Toast.LENGTH_SHORT).show());
            }
        });
        // Passes 1 to the library's retry-count constructor argument; together with treating
        // errors as end of stream below, a failed image ends the item rather than failing
        // playback.
        DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy(1);
        // Converts the display time from milliseconds to the microseconds the media source
        // expects, e.g. 3000 ms becomes 3,000,000 us.
        long durationUs = C.msToUs(imageDuration);
        // The URI string becomes the format id, which is then reused below as the track id.
        Format format = Format.createImageSampleFormat(uri.toString(),
                "image/*",
                0,
                null,
                null
                );
        String language = format.id;
        Assertions.checkNotNull((Object) format.sampleMimeType);
        // The image is handed over as a Subtitle item carrying the format's MIME type, language
        // and selection flags, and it lasts durationUs.
        return new SingleSampleMediaSource.Factory(factory)
                .setTrackId(language != null ? language : null)
                .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                .setTreatLoadErrorsAsEndOfStream(/* treatLoadErrorsAsEndOfStream= */ true)
                .setTag(null)
                .createMediaSource(
                        new MediaItem.Subtitle(uri, format.sampleMimeType, format.language, format.selectionFlags),
                        durationUs);
    }
}
