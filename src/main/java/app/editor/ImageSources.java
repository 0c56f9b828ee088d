package app.editor;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import b.x.v;

import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;

import app.CorruptionAwareDataSource;
import app.media.StillImageMediaSource;
import d.e.b.b.b1;
import d.e.b.b.d2.n;
import d.e.b.b.i0;
import d.e.b.b.o2.k;
import d.e.b.b.o2.q;
import d.e.b.b.o2.r;
import d.e.b.b.o2.t;
import d.e.b.b.w0;

/** Helpers for argument bundles and image media sources. */
public class ImageSources {

    /**
     * The bundle is presized for its single entry.
     */
    public static Bundle singleArgument(String key, int value) {
        Bundle b = new Bundle(1);
        b.putInt(key, value);
        return b;
    }

    /**
     * This is the same as the int overload, but it stores a String value, which may be null.
     */
    public static Bundle singleArgument(String key, String value) {
        Bundle b = new Bundle(1);
        b.putString(key, value);
        return b;
    }

    public static n defaultConfig() {
        int R = 3;
        int X = 0;
        int Y = 1;
        int P = 1;
        return new n(R, X, Y, P, null);
    }

    /**
     * This factory is built once from the application context and is shared by every image source
     * created below.
     */
    public static final k.a_2 dataSourceFactory = new r(App.appContext2);

    public static d.e.b.b.k2.b0 createImageSource(Context context, Uri uri, long imageDuration) {
        // Each call of this factory wraps a new base data source. The callback reports a corrupted
        // file to the user instead of failing silently.
        k.a_2 factory = () -> new CorruptionAwareDataSource(new q(context, dataSourceFactory.a()), () -> {
            // the toast is always shown on the main thread
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                Toast.makeText(App.appContext2, R.string.dialog_corrupted_file, Toast.LENGTH_SHORT).show();
            } else {
                // Off the main thread, the toast is posted to the main looper, because a Toast
                // needs a Looper thread to show.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(App.appContext2, R.string.dialog_corrupted_file, Toast.LENGTH_SHORT).show());
            }
        });
        t loadErrorHandlingPolicy = new t(1);
        long durationUs = i0.a(imageDuration);
        w0 format = w0.a(uri.toString(),
                "image/*",
                0,
                null,
                null
                );
        String language = format.l;
        v.a((Object) format.w);
        return new StillImageMediaSource(
                language != null ? language : null,
                new b1.h_2(uri, format.w, format.n, format.o),
                factory,
                durationUs,
                loadErrorHandlingPolicy,
                /* treatLoadErrorsAsEndOfStream= */ true,
                null,
                null);
    }
}
