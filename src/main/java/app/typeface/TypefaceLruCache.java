/*
 * Size-bounded cache of typefaces keyed by name that counts every entry as a fixed 100 units of
 * its capacity.
 */
package app.typeface;

import android.graphics.Typeface;

import androidx.collection.LruCache;

public class TypefaceLruCache extends LruCache<String, Typeface> {

    public TypefaceLruCache(TypefaceCache cache, int memoryKB) {
        super(memoryKB);
    }

    @Override
    public int sizeOf(String key, Typeface value) {
        // The real size of the typeface is not measured; every entry costs the same.
        return 100;
    }

    @Override
    public void entryRemoved(boolean evicted, String key, Typeface oldValue, Typeface newValue) {
    }
}
