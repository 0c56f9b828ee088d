package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences files, opened on the application context.
 */
public final class CacheManager {

    private CacheManager() {
    }

    /** The default preferences file ("&lt;package&gt;_preferences"). */
    public static SharedPreferences getPrefs() {
        return BaseApplication.appContext.getSharedPreferences(BaseApplication.appContext.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * Text-editor settings (trial days, default-style flag, font manifest state). They live in
     * the default file: EditorUtils.markStylesCreated writes the flag there that ProjectEditor
     * reads through this method.
     */
    public static SharedPreferences getAddTextPrefs() {
        return getPrefs();
    }

    /** The user's favorite fonts, kept in their own file. */
    public static SharedPreferences getFontFavoritesPrefs() {
        return BaseApplication.appContext.getSharedPreferences("font_favorites", Context.MODE_PRIVATE);
    }
}
