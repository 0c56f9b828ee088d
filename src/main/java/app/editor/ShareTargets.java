package app.editor;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.core.BaseApplication;

/**
 * The apps offered as direct share targets after a save, most used first. Each share to an app
 * (a direct pick or one chosen in the system chooser) counts one use of its package.
 */
public final class ShareTargets {

    public static final String PREFS_NAME = "share_targets";

    /**
     * The apps offered, in their default order (the order of equal use counts).
     */
    public static final List<String> PACKAGES = Collections.unmodifiableList(Arrays.asList(
            "com.instagram.android", "com.whatsapp", "com.facebook.katana", "com.facebook.orca"));

    private ShareTargets() {
    }

    /**
     * The share target packages, the most used first. Whether each is installed is for the caller
     * to test.
     */
    public static List<String> getPackageNames(Context context) {
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        List<String> names = new ArrayList<>(PACKAGES);
        // A stable sort keeps the default order among packages used equally often.
        Collections.sort(names, (a, b) -> Integer.compare(prefs.getInt(b, 0), prefs.getInt(a, 0)));
        return names;
    }

    /**
     * Counts one share to packageName. Packages outside the offered list are not kept.
     */
    public static void recordUse(String packageName) {
        Context context = BaseApplication.appContext;
        if (context == null || !PACKAGES.contains(packageName)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(packageName, prefs.getInt(packageName, 0) + 1).apply();
    }
}
