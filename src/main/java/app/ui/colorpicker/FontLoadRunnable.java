/*
 * Loads a typeface for one font family and posts each outcome through a FontRequestCallback to the
 * Handler's thread. Blocking work runs on the calling thread: the provider fetch, the HTTP call
 * and the file write. run first tries a non-empty cache file, then the downloadable fonts
 * provider. If the provider reports code 1 (font not found) or returns no fonts, reportResult
 * downloads queryString over HTTP into the cache file and loads it from there. Other failures post
 * onTypefaceRequestFailed with their code, while a set cancelFlag or an oversized download posts
 * nothing.
 */
package app.ui.colorpicker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.editor.overlay.EditorUtils;
import app.font.FontItem;
import app.util.DeviceUtils;
import app.util.FileUtils;

import okhttp3.Call;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FontLoadRunnable implements FontTask {
    public final Context context;
    public final Handler handler;
    public final FontsContractCompat.FontRequestCallback callback;

    public final File cacheFile;
    public final FontRequest request;
    public final String queryString;

    public final FontItem fontResult;
    /**
     * Comes from the constructor's isNetworkAvailable argument. When it is false, no size limit is
     * applied to the download.
     */
    public final boolean allowLargeDownload;
    public final String familyName;
    /**
     * A one-element array, so any holder of the same reference can set element 0. Once it is set,
     * reportResult returns at once with no callback.
     */
    public boolean[] cancelFlag;

    public FontLoadRunnable(String familyName, String urlString, Context ctx, boolean isNetworkAvailable, FontItem fontItem, File cacheFile, Handler handler, FontsContractCompat.FontRequestCallback callback, FontRequest request) {
        this.familyName = familyName;
        this.queryString = urlString;
        this.context = ctx;
        this.allowLargeDownload = isNetworkAvailable;
        this.fontResult = fontItem;
        this.cacheFile = cacheFile;
        this.handler = handler;
        this.callback = callback;
        this.request = request;
        cancelFlag = new boolean[] {false};
    }

    /**
     * Codes follow the FontRequestCallback failure reasons. Only code 1, together with a non-empty
     * query string and an available network, tries the download. Every other code goes straight to
     * the failure post at the end.
     */
    public final void reportResult(final int result) {
        if (cancelFlag[0]) return;

        if (result == 1
            && !TextUtils.isEmpty(queryString) && DeviceUtils.isNetworkAvailable(context)) {

            Response response = null;
            Typeface tf = null;

            try {
                Call call = EditorUtils.getHttpClient().newCall(EditorUtils.buildRequest(queryString));
                response = call.execute();
                if (response.isSuccessful() && response.body() != null) {
                    boolean mayDownloadLarge;
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Larger downloads are allowed only when Wi-Fi network info exists and its
                    // state is CONNECTED.
                    mayDownloadLarge = cm != null
                            && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                            && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
                    // 4 MB on Wi-Fi, otherwise 2 MB
                    final long biggest = mayDownloadLarge ? 4194304L : 2097152L;
                    // Stays -1 when the header is missing or not a number. -1 never exceeds the
                    // limit, so the download proceeds.
                    long contentLength = -1;
                    final String rangeInfo = response.header("Content-Length");
                    if (!TextUtils.isEmpty(rangeInfo)) {
                        try {
                            contentLength = Long.parseLong(rangeInfo);
                        } catch (NumberFormatException ex) {
                        }
                    }
                    // Example: a 3,000,000-byte font on mobile data exceeds 2,097,152 and is
                    // refused, while on Wi-Fi it fits under 4,194,304. A refused font stores its
                    // size in downloadProgress, sends a local broadcast and returns without
                    // calling the callback.
                    if (allowLargeDownload && contentLength > biggest) {
                        long size = contentLength / 1024 / 1024;
                        fontResult.downloadProgress = contentLength;
                        // Broadcast the family name when the font exceeds the size limit.
                        Intent intent1 = new Intent("font_result");
                        intent1.putExtra("family_name", familyName);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent1));
                        return;
                    }
                    InputStream stream = response.body().source().inputStream();
                    File tmp = cacheFile;
                    boolean[] flag = cancelFlag;
                    if (tmp != null) {
                        try {
                            // createNewFile returns false when the file already exists, so an
                            // existing file is deleted rather than overwritten. A failed write or
                            // an unloadable typeface also deletes the file, so run never finds a
                            // partial file.
                            if (tmp.createNewFile() && FileUtils.writeStream(tmp, stream, flag))
                                tf = Typeface.createFromFile(tmp.getPath());
                            else
                                tmp.delete();
                        } catch (RuntimeException | IOException ex) {
                            tmp.delete();
                        }
                    }
                    if (tf != null) {
                        final Typeface finalTf = tf;
                        // Success returns here. Any other path out of the try reaches the failure
                        // post below with the original code.
                        handler.post(() -> callback.onTypefaceRetrieved(finalTf));
                        return;
                    }
                }
            } catch (Exception e) {
                e.toString();
            } finally {
                // Runs on every exit from the try, including the early returns, so the response is
                // always closed.
                EditorUtils.closeQuietly(response);
            }
        }

        handler.post(() -> callback.onTypefaceRequestFailed(result));
    }

    @Override
    public void run() {
        Typeface tf = null;

        // The cache is used whenever it is non-empty. A file that will not
        // load as a typeface is deleted.
        if (cacheFile.exists() && cacheFile.length() > 0) {
            try {
                tf = Typeface.createFromFile(cacheFile.getPath());
            } catch (Exception ex) {}
            if (tf != null) {
                final Typeface finalTf = tf;
                handler.post(() -> callback.onTypefaceRetrieved(finalTf));
                return;
            }
            cacheFile.delete();
        }

        FontsContractCompat.FontFamilyResult result;
        try {
            // A null cancellation signal means the fetch cannot be interrupted. A missing provider
            // package maps to failure code -1.
            result = FontsContractCompat.fetchFonts(context, null, request);
        } catch (PackageManager.NameNotFoundException e) {
            reportResult(-1);
            return;
        }

        // Status 0 is success. Status 1 (wrong certificates) maps to -2, and any other status maps
        // to -3.
        switch (result.getStatusCode()) {
            case 0:
                break;
            case 1:
                reportResult(-2);
                return;
            case 2:
                reportResult(-3);
                return;
            default:
                reportResult(-3);
                return;
        }

        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        // A missing or empty font list is treated as font not found, code 1, which lets
        // reportResult try the HTTP fallback.
        if (fonts == null || fonts.length == 0) {
            reportResult(1);
            return;
        }
        // The first font with a non-zero result code decides the failure. Negative codes become -3
        // and positive ones pass through, so 1 again triggers the download.
        for (FontsContractCompat.FontInfo font: fonts) {
            if (font.getResultCode() != 0) {
                if (font.getResultCode() < 0) //Invalid status code received
                    reportResult(-3);
                else reportResult(font.getResultCode());
                return;
            }
        }

        // Builds one typeface from all fonts with style 0. A null result means loading failed.
        final Typeface tf2 = TypefaceCompat.createFromFontInfo(context, null, fonts, 0);
        if (tf2 == null)
            reportResult(-3);
        else handler.post(() -> callback.onTypefaceRetrieved(tf2));
    }

}
