/*
 * Keeps the favorite fonts in static memory, loaded lazily from a JSON array stored in
 * SharedPreferences under "favorites". The list holds the order and the HashSet mirrors it for
 * fast membership checks; both are created together by getFavorites. Callers must call
 * getFavorites before reading favoriteSet, as removeFavorite and the font list adapter do. Every
 * change is written back through saveFavorites.
 */
package app.font;

import android.content.SharedPreferences;

import app.util.DebugLog;
import app.core.CacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FavoritesStore {
    public static List<FontItem> favorites;
    public static HashSet<FontItem> favoriteSet;

    /**
     * Parses the stored JSON only on the first call; later calls return the cached list. If one
     * element fails to parse, the error is logged and the items read before it are kept.
     */
    public static List<FontItem> getFavorites() {
        if (favorites == null) {
            SharedPreferences prefs = CacheManager.getFontFavoritesPrefs();

            String favFontString = prefs.getString("favorites", null);
            if (favFontString == null) {
                favorites = new ArrayList<>();
            } else {
                try {
                    JSONArray array = new JSONArray(favFontString);
                    boolean removedAny = false;
                    favorites = new ArrayList<>(array.length());
                    for (int i = 0; i < array.length(); i++) {
                        FontItem item = FontItem.fromJson(array.getJSONObject(i));

                        // user fonts whose file no longer exists are dropped from the favorites
                        if (item.isUser() && !new File(item.filePath).exists()) {
                            removedAny = true;
                        } else {
                            favorites.add(item);
                        }
                    }

                    // The pruned list is written back at once, so missing user font files are not
                    // reloaded on the next start.
                    if (removedAny) {
                        saveFavorites();
                    }
                } catch (JSONException e) {
                    DebugLog.debug("h", e);
                }
            }

            // Membership in this set uses FontItem equality on path, category and name, so a copy
            // of an item still matches.
            favoriteSet = new HashSet<>(favorites);
        }

        return favorites;
    }

    /**
     * Loads the store first so favoriteSet exists; a font that is not a favorite causes no write.
     */
    public static void removeFavorite(FontItem font) {
        getFavorites();
        // not a favorite
        if (!favoriteSet.contains(font))
            return;

        getFavorites().remove(font);
        favoriteSet.remove(font);
        saveFavorites();
    }


    /**
     * Rewrites the whole list as a JSON array each time; apply() queues the preference write
     * instead of blocking. The list must already be loaded, since it is iterated directly.
     */
    public static void saveFavorites() {
        JSONArray fav = new JSONArray();
        int i = 0;
        for (FontItem item : favorites) {
            try {
                fav.put(i++, item.toJson());
            } catch (JSONException e) {
                DebugLog.debug("h", e);
            }
        }
        CacheManager.getFontFavoritesPrefs().edit().putString("favorites", fav.toString()).apply();
    }
}
