/*
 * Holds one shared memory cache that maps font names to loaded Typeface objects;
 * TypefaceLoadCallback fills it after a successful load. Its capacity comes from the heap size,
 * and TypefaceLruCache counts each entry as 100 units.
 */
package app.typeface;

import android.os.Handler;
import android.graphics.Typeface;

import androidx.collection.LruCache;

public class TypefaceCache implements TypefaceLoadTask.Listener {

    /**
     * A single shared instance, created when the class loads.
     */
    public static TypefaceCache INSTANCE = new TypefaceCache();
    public LruCache<String, Typeface> lruCache;
    public Handler handler;

    public TypefaceCache() {
        // Cache size is a tenth of the maximum heap, in KB.
        final float maxMem = (Runtime.getRuntime().maxMemory() * 0.1f) / 1024;
        // A 256 MB heap gives 26214, and at 100 units per entry that holds 262 typefaces.
        final int cacheSizeKB = Math.round(maxMem);
        lruCache = new TypefaceLruCache(this, cacheSizeKB);
    }
}
