/*
 * Receives the result of a font provider request for one font item. Both outcomes first drop every
 * pending callback and message on the handler and show a short toast; on success the typeface is
 * put in the shared TypefaceCache under the item's font name before onDone runs, so onDone can
 * read it from the cache.
 */
package app.editor.panels;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.provider.FontsContractCompat;

import app.font.FontItem;
import app.typeface.TypefaceCache;

public class FontDownloadCallback extends FontsContractCompat.FontRequestCallback {
    public final Handler handler;
    public final Context context;
    public final FontItem item;
    public final Runnable onDone;

    public FontDownloadCallback(Handler handler, Context context, FontItem item, Runnable onDone) {
        this.handler = handler;
        this.context = context;
        this.item = item;
        this.onDone = onDone;
    }

    @Override
    public void onTypefaceRequestFailed(int i) {
        handler.removeCallbacksAndMessages(null);
        Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTypefaceRetrieved(Typeface typeface) {
        handler.removeCallbacksAndMessages(null);
        Toast.makeText(context, "Downloaded", Toast.LENGTH_SHORT).show();
        TypefaceCache.INSTANCE.lruCache.put(item.fontName, typeface);
        onDone.run();
    }
}
