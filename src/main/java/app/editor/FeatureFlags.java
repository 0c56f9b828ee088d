package app.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.core.BaseApplication;

/**
 * The app's stored one-time hints and settings. The Application creates {@link #instance} at
 * start and fills the fields from {@link #getPreferences()}; callers that change a field write
 * the same key back.
 */
public class FeatureFlags {

    /** Storage facts of the device. */
    public static class StorageConfig {
        /** Android 10 and later: files go through MediaStore, not direct paths. */
        public boolean scopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static final String PREFS_NAME = "feature_flags";

    public static FeatureFlags instance = new FeatureFlags();
    public static StorageConfig storage = new StorageConfig();

    /** Bit set of switched-on optional features (see {@link #isEnabled}). */
    public static int enabledFeatures;

    public boolean timetableHint;
    public boolean rangeShortcut;
    public boolean mediaOrderAw;
    public boolean smoothSeeking;
    public boolean secondTextHint;
    public boolean saveWithFile;
    public boolean saveFileNotInSubDirectoryAndroid10;
    public boolean withService;
    public boolean edgeHintShown;
    public int installVersion = -1;

    private SharedPreferences preferences;

    public static boolean isEnabled(int feature) {
        return (enabledFeatures & feature) != 0;
    }

    public SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = BaseApplication.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            edgeHintShown = preferences.getBoolean("edge_hint", false);
        }
        return preferences;
    }

    public SharedPreferences getPrefs() {
        return getPreferences();
    }

    public SharedPreferences preferences() {
        return getPreferences();
    }

    public void setEdgeHintShown(boolean shown) {
        edgeHintShown = shown;
        getPreferences().edit().putBoolean("edge_hint", shown).apply();
    }
}
