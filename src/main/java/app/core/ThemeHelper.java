package app.core;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * The light/dark theme choice, kept as "isDarkTheme" in the text-editor preferences.
 */
public final class ThemeHelper {

    private ThemeHelper() {
    }

    public static boolean isDarkTheme() {
        return CacheManager.getAddTextPrefs().getBoolean("isDarkTheme", false);
    }

    /**
     * Applies the chosen theme (night mode of the DayNight app theme) before the screen's views
     * are built.
     */
    public static void applyTheme(Context context) {
        AppCompatDelegate.setDefaultNightMode(isDarkTheme()
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
}
