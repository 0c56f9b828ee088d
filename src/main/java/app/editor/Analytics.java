/*
 * Sends Firebase Analytics events through the application context. Events carry either no
 * parameters or a single item_name parameter built by ImageSources.singleArgument, holding an
 * index or a text value.
 */
package app.editor;

import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.BaseApplication;

public class Analytics {
    public static void logEvent(String name) {
        FirebaseAnalytics.getInstance(BaseApplication.appContext).logEvent(name, null);
    }
    public static void logEventWithIndex(String name, int index) {
        FirebaseAnalytics.getInstance(BaseApplication.appContext)
                .logEvent(name, ImageSources.singleArgument("item_name", index));
    }
    public static void logEventWithItemName(String name, String itemName) {
        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(BaseApplication.appContext);
        String trimmed;
        if (TextUtils.isEmpty(itemName)) {
            trimmed = "";
        } else {
            // Null or empty names are sent as an empty string. Names of 100 or more characters are
            // cut to their first 100, so a 150-character name keeps characters 0 to 99.
            trimmed = itemName.length() >= 100 ? itemName.substring(0, 100) : itemName;
        }
        instance.logEvent(name, ImageSources.singleArgument("item_name", trimmed));
    }
    /**
     * Logs the event with one value as its item name.
     */
    public static void log(String name, String value) {
        logEventWithItemName(name, value);
    }
}
