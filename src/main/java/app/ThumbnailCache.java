/*
 * A process-wide cache of bitmaps keyed by path, held in a Picasso LruCache sized by
 * StorageUtils.memoryBudget with 13. On a miss, the image is loaded scaled to fit within
 * maxBitmapSize. When loading fails, a 500 by 500 placeholder drawn from source_missing is cached
 * in its place, so that path is not tried again until evicted.
 */
package app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;

import app.editor.StorageUtils;
import androidx.core.content.ContextCompat;
import app.util.BitmapFiles;
import app.editor.overlay.EditorUtils;
import app.render.GlUtils;

import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;

import com.squareup.picasso.LruCache;

public class ThumbnailCache {
    public static ThumbnailCache instance;
    public int maxBitmapSize;
    public LruCache cache;

    public ThumbnailCache() {
        cache = new LruCache(StorageUtils.memoryBudget(App.application, 13));
    }

    public static ThumbnailCache getInstance() {
        if (instance == null) {
            instance = new ThumbnailCache();
            // 1280 on API 23 and lower, 1920 above. The value is set only here, so an instance
            // built directly keeps 0.
            instance.maxBitmapSize = Build.VERSION.SDK_INT <= 23 ? 1280 : 1920;
        }
        return instance;
    }

    public Bitmap getThumbnail(String path) {
        Bitmap b = cache.get(path);
        if (b == null) {
            // A RuntimeException while reading bounds or decoding leaves b null and yields the
            // placeholder.
            try {
                BitmapFactory.Options ibounds = EditorUtils.getImageBounds(App.application, path);
                int bounds[] = GlUtils.fitDimensions(ibounds.outWidth, ibounds.outHeight, maxBitmapSize);
                b = BitmapFiles.loadScaledBitmap(App.application, path, bounds[0], bounds[1]);
            } catch (RuntimeException e) {
                // falls back to the placeholder below
            }
            if (b == null) {
                Drawable d = ContextCompat.getDrawable(App.application, R.drawable.source_missing);
                d.setBounds(0, 0, 500, 500);
                b = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
                d.draw(new Canvas(b));
            }
            cache.set(path, b);
        }
        return b;
    }
}
