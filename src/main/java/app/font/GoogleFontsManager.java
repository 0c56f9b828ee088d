/*
 * Downloads the Google font list over HTTP, stores it on disk, and parses it into FontItem entries
 * grouped by language subset. fetchFontListAsync runs downloadFontList on a background task and
 * then loads the stored list through FontUtils.getGoogleFonts, which calls loadCachedFonts and
 * parseFonts. downloadFontList skips the network while the stored file is younger than the age
 * limit, and replaces it only when the response passes isValidResponse. The static fontsBySubset
 * map is filled by the first parse that finds it empty and is then read by the per-language font
 * categories.
 */
package app.font;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import app.util.DeviceUtils;
import app.util.ErrorLog;
import app.util.FileUtils;
import app.util.ObjectUtils;
import app.core.BaseApplication;
import app.core.CacheManager;
import app.editor.overlay.EditorUtils;
import app.editor.overlay.OverlayManager;
import app.fontpicker.FontCategory;
import app.storage.StoragePaths;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleFontsManager {

    /**
     * Holds the subset name of each language category added below; parseFonts groups fonts only
     * under these names.
     */
    public static Set<String> supportedSubsets = new HashSet<>();
    public static List<FontCategory> languageCategories = new ArrayList<>();
    static {
        languageCategories.add(FontCategory.ALL_LANG_LATIN);
        languageCategories.add(FontCategory.ALL_LANG_CYRILLIC);
        languageCategories.add(FontCategory.ALL_LANG_ARABIC);
        languageCategories.add(FontCategory.ALL_LANG_HEBREW);
        languageCategories.add(FontCategory.ALL_LANG_THAI);
        languageCategories.add(FontCategory.ALL_LANG_VIETNAMESE);
        languageCategories.add(FontCategory.ALL_LANG_GREEK);
        languageCategories.add(FontCategory.ALL_LANG_KOREAN);
        languageCategories.add(FontCategory.ALL_LANG_JAPANESE);
        languageCategories.add(FontCategory.ALL_LANG_HINDU);
        for(FontCategory fontCat: languageCategories) {
            supportedSubsets.add(fontCat.subset);
        }
    }

    public static String getApiUrl() {
        // The "web_fonts_url" setting names another server's font list (stubs/webfonts/WebFontServer).
        String serverUrl = CacheManager.getAddTextPrefs().getString("web_fonts_url", null);
        if (!ObjectUtils.isEmpty(serverUrl)) {
            return serverUrl;
        }
        // Android N and later report a locale list whose first entry is the primary system locale;
        // older releases expose a single locale.
        Locale systemLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            systemLocale = android.content.res.Resources.getSystem().getConfiguration().getLocales().get(0);
        }else{
            systemLocale = android.content.res.Resources.getSystem().getConfiguration().locale;
        }

        // The system locale's language is checked before the app's default locale.
        if (systemLocale.getLanguage().equals(new Locale("ru").getLanguage())) {
            return "https://www.googleapis.com/webfonts/v1/webfonts?key=YOUR_API_KEY&sort=alpha";
        }

        if (Locale.getDefault().getLanguage().equals(new Locale("ru").getLanguage())) {
            return "https://www.googleapis.com/webfonts/v1/webfonts?key=YOUR_API_KEY&sort=alpha";
        }

        return "https://www.googleapis.com/webfonts/v1/webfonts?key=YOUR_API_KEY&sort=alpha";
    }



    ///////////////////////////////////////////////////////////////////////////
    // Json parsing
    ///////////////////////////////////////////////////////////////////////////

    public static List<String> featuredFamilies = new ArrayList<>();
    static {
        featuredFamilies.add("Alegreya ");
        featuredFamilies.add("Cormorant Unicase");
        featuredFamilies.add("Montserrat Alternates");
    }

    /**
     * Maps each supported subset name to the fonts that list it, in list order; nothing in this
     * class clears it, so the first grouping stays.
     */
    public static Map<String, List<FontItem>> fontsBySubset = new HashMap<>();

    /**
     * Returns null when the JSON has no "items" array; an invalid top-level object or an item
     * without "family" throws JSONException to the caller.
     */
    public static List<FontItem> parseFonts(String fontListStr) throws JSONException {
        JSONObject object = new JSONObject(fontListStr);
        JSONArray items = object.optJSONArray("items");

        // Captured once before the loop, so fonts added to the map during this parse do not turn
        // grouping off part way through.
        boolean subsetsEmpty = fontsBySubset.isEmpty();

        List<FontItem> fontInfoList = null;
        if (items != null) {
            fontInfoList = new ArrayList<>();
            // The premium name list is read once per parse and checked against each font's family
            // name.
            List<String> premiumNames = FontUtils.readStringList("prem.png");

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String name = item.getString("family");
                String category = item.optString("category");

                FontItem fontItem = new FontItem();
                fontItem.category = "g_fonts";
                fontItem.subcategory = category;
                fontItem.fontName = name;
                JSONObject files = item.optJSONObject("files");
                if (files != null) {
                    // A missing "regular" entry gives an empty url string.
                    String magicURL = files.optString("regular");
                    fontItem.url = magicURL;
                }
                fontItem.premium = premiumNames.contains(name);
                // Fonts are grouped by supported subsets only while the groups are still empty.
                if (subsetsEmpty) {
                    JSONArray subsetsJsonArray = item.optJSONArray("subsets");
                    // Subsets outside supportedSubsets are skipped, and one item is added to every
                    // supported subset it lists, e.g. subsets [a, b, x] with a and b supported put
                    // the same item in two lists.
                    for (int s = 0; s < subsetsJsonArray.length(); s++) {
                        String subset = (String)subsetsJsonArray.get(s);
                        if (!supportedSubsets.contains(subset)) {
                            continue;
                        }
                        if (fontsBySubset.containsKey(subset)) {
                            fontsBySubset.get(subset).add(fontItem);
                        } else {
                            ArrayList<FontItem> subFonts = new ArrayList<>();
                            subFonts.add(fontItem);
                            fontsBySubset.put(subset, subFonts);
                        }
                    }
                }

                fontInfoList.add(fontItem);

            }
        }

        return fontInfoList;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Disk IO
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Loads the stored font list from disk.
     */
    public static List<FontItem> loadCachedFonts() {
        // When the stored list file is absent the method returns null without trying the network.
        File manifestFile = new File(StoragePaths.getSystemPath());
        if (!manifestFile.exists()) {
            return null;
        }

        try {
            // Read and parse failures are logged and also give null, the same result as a missing
            // file.
            return parseFonts(FileUtils.readString(manifestFile));
        } catch (IOException e) {
            ErrorLog.logError("loadFonts", e);
        } catch (JSONException e) {
            ErrorLog.logError("loadFonts", e);
        }
        return null;
    }

    /**
     * A response is valid only when its "items" array holds more than 500 fonts, e.g. 499 gives
     * false; an error object, any other shape or a parse failure also gives false.
     */
    public static boolean isValidResponse(String response) {
        int countFonts = 0;
        try {
            JSONObject root = new JSONObject(response);
            if (root.has("items")) {
                JSONArray items = root.getJSONArray("items");
                countFonts = items.length();
                return countFonts > 500;
            } else {
                if (root.has("error")) {
                    String reasons = "";
                    JSONObject error = root.getJSONObject("error");
                    if (error.has("errors")) {
                        JSONArray errors = error.getJSONArray("errors");
                        for (int i = 0; i < errors.length(); i++) {
                            JSONObject errorItem = errors.getJSONObject(i);
                            if (errorItem.has("reason")) {
                                reasons = reasons + errorItem.getString("reason") + "_";
                            }
                        }
                    }
                    if (!reasons.isEmpty()) {
                        reasons = reasons.substring(0, reasons.length() - 1);
                    }
                }
            }
        } catch (JSONException e) {
            ErrorLog.logError("isGoodResponse", e);
            return false;
        } catch (Exception e) {
            ErrorLog.logError("shouldntHappen", e);
            return false;
        }
        return false;
    }

    public static String readAssetText(String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = BaseApplication.appContext.getAssets().open(fileName);
            BufferedSource source = Okio.buffer(Okio.source(inputStream));
            // Decodes the whole asset as UTF-8; the stream is closed in finally whether or not
            // reading succeeds, and an IO failure is reported and gives null.
            return source.readString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            OverlayManager.reportError(e);
        } finally {
            EditorUtils.closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * Built by the first download that needs it and reused for later requests.
     */
    public static OkHttpClient httpClient;

    public static void downloadFontList() {
        // Check if a download of the font list is needed.
        File manifestFile = new File(StoragePaths.getSystemPath());
        boolean hasManifest = manifestFile.exists();
        // The initial true only matters when the file exists, so a missing file always leads to a
        // download.
        boolean manifestBlacklisted = true;
        if (hasManifest) {
            // Age in seconds, e.g. a file written ten days ago gives 864000, below the limit of
            // 2592000, so the method returns early.
            long cachedTime = (System.currentTimeMillis() - manifestFile.lastModified()) / 1000;
            // The stored list is kept for 30 days.
            manifestBlacklisted = cachedTime < 2592000L;
        }
        if (hasManifest && manifestBlacklisted) {
            return;
        }
        try {
            if (httpClient == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                httpClient = builder.build();
            }
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(getApiUrl());
            CacheControl.Builder cacheControlBuilder = new CacheControl.Builder();
            // noStore keeps OkHttp from writing this response to its HTTP cache, since the list is
            // kept in the file above.
            cacheControlBuilder.noStore();
            requestBuilder.cacheControl(cacheControlBuilder.build());
            Request request = requestBuilder.build();

            Call call = httpClient.newCall(request);
            // execute blocks the calling thread until the response arrives, so this must run off
            // the main thread, as fetchFontListAsync arranges.
            Response response = call.execute();
            if (response == null || !response.isSuccessful() || response.body() == null) {
                // An unsuccessful response has its body closed before returning, which releases
                // the connection.
                if (response != null && response.body() != null) {
                    response.body().close();
                }
                return;
            }
            String fontsJson = "";
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // ResponseBody.string() reads the entire body and closes it.
                fontsJson = responseBody.string();
            }
            // An invalid response leaves the existing stored file untouched, so an older list
            // stays in use.
            if (isValidResponse(fontsJson)) {
                // Store the fonts in the disk cache.
                FileUtils.writeString(manifestFile, fontsJson);
                SharedPreferences prefs = CacheManager.getAddTextPrefs();
                // Each flag is applied in its own edit; together they record that a full list was
                // stored and when.
                prefs.edit().putBoolean("grspall", true).apply();
                prefs.edit().putLong("grspallTime", System.currentTimeMillis()).apply();
            }
        } catch (IOException e) {
        }
    }
    /**
     * Starts a download only when the device is online and no Google font list is held in memory
     * yet.
     */
    public static void fetchFontListAsync() {
        Context context = BaseApplication.appContext;

        if (DeviceUtils.isOnline(context)) {
            boolean hasCachedGoogleFontList = !ObjectUtils.isEmpty(FontUtils.cachedGoogleFonts);

            if (!hasCachedGoogleFontList) {
                // The task refreshes the stored file if it is missing or stale, then parses it
                // into FontUtils.cachedGoogleFonts, both off the main thread.
                new AsyncTask<Void, Integer, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        GoogleFontsManager.downloadFontList();
                        FontUtils.getGoogleFonts();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                    }
                }.execute();
            }
        }

    }
}
