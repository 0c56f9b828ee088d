/*
 * Decides when to ask the user for a rating, keeping its state in static fields mirrored to the
 * "RMyApp" preferences. loadRateState must run before the checks: on first run it stores the
 * install time and first-run defaults. On every call it also increments the launch count and
 * reloads the fields. shouldShowRatePrompt combines a launch-count rule with day thresholds, and
 * the postpone methods move askLaterDate to delay the day rule.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.core.CacheManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class RatePrompt {

    public static class RatePolicy {
        public int daysBeforePrompt = 6;
        public int launchesBeforePrompt = 10;

    }

    public static boolean askedLater;
    public static Date installDate = new Date();
    public static int launchCount = 0;
    public static boolean optedOut = false;
    public static Date askLaterDate = new Date();
    public static RatePolicy policy = new RatePolicy();

    public static void loadRateState(Context ctx) {
        final SharedPreferences preferences = ctx.getSharedPreferences("RMyApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A stored value of zero means no install time has been saved yet, so this call is treated
        // as the first run.
        final long storedInstallTime = preferences.getLong("r_install_date", 0);
        if (storedInstallTime == 0) {
            Date date = new Date();
            PackageManager packageManager = ctx.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
                // If the package lookup fails, the current time is kept as the install time.
                date = new Date(packageInfo.firstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            editor.putLong("r_install_date", date.getTime());
            CacheManager.getAddTextPrefs().edit().putInt("pf_th_days", 2).apply();
            FeatureFlags.instance.getPrefs().edit().putBoolean("with_service", true).apply();
            FeatureFlags.instance.installVersion = 71;
            FeatureFlags.instance.getPrefs().edit().putInt("install_version", 71).apply();
        }
        editor.putInt("r_launch_times", preferences.getInt("r_launch_times", 0) + 1);
        editor.apply();
        // apply() updates the in-memory preferences immediately, so these reads already see the
        // incremented count, and the first launch yields 1. A missing ask-later date becomes the
        // epoch, which satisfies its day condition.
        installDate = new Date(preferences.getLong("r_install_date", 0));
        launchCount = preferences.getInt("r_launch_times", 0);
        optedOut = preferences.getBoolean("r_opt_out", false);
        askLaterDate = new Date(preferences.getLong("r_ask_later_date", 0));
    }


    public static void saveInternalRate(Context ctx, int curRate) {
        final SharedPreferences preferences = ctx.getSharedPreferences("RMyApp", Context.MODE_PRIVATE);
        preferences.edit().putInt("internal_rate", curRate).apply();
    }

    public static void setOptOut(final Context ctx, boolean flag) {
        SharedPreferences.Editor prefsEditor = ctx.getSharedPreferences("RMyApp", Context.MODE_PRIVATE).edit();
        prefsEditor.putBoolean("r_opt_out", flag);
        prefsEditor.apply();
        optedOut = flag;
    }

    public static boolean shouldShowRatePrompt() {

        if (optedOut)
            return false;
        else {
            // askedLater lives only in memory, so after a restart the launch rule applies again;
            // with the default policy, launches 10, 20 and 30 prompt.
            if (!askedLater) {
                if (launchCount > 0 && (launchCount % policy.launchesBeforePrompt == 0)) {
                    return true;
                }
            }
            // Otherwise both the install time and the last postponement must be at least
            // daysBeforePrompt days old, six by default.
            long date_firstLaunch = TimeUnit.DAYS.toMillis(policy.daysBeforePrompt);
            return (new Date().getTime() - installDate.getTime() >= date_firstLaunch &&
                    new Date().getTime() - askLaterDate.getTime() >= date_firstLaunch);
        }

    }

    public static boolean isInstalledMoreThanHours(int hours) {
        final long aHourMs = TimeUnit.HOURS.toMillis(hours);
        return (new Date().getTime() - installDate.getTime() > aHourMs);
    }

    public static void postponeRating(Context ctx) {
        askedLater = true;
        final long currentTimeMillis = System.currentTimeMillis();
        askLaterDate = new Date(currentTimeMillis);
        SharedPreferences.Editor prefsEditor = ctx.getSharedPreferences("RMyApp", Context.MODE_PRIVATE).edit();
        prefsEditor.putLong("r_ask_later_date", currentTimeMillis);
        prefsEditor.apply();
    }

    public static void postponeRatingHalf(Context ctx) {
        askedLater = true;
        // Halving uses integer division, so 6 days gives 3 and 7 would also give 3. Backdating
        // askLaterDate by that amount lets the postponement condition pass after the remaining
        // days instead of the full period.
        final long delta = TimeUnit.DAYS.toMillis(policy.daysBeforePrompt / 2);
        final long currentTimeMillis = System.currentTimeMillis() - delta;
        askLaterDate = new Date(currentTimeMillis);
        SharedPreferences.Editor prefsEditor = ctx.getSharedPreferences("RMyApp", Context.MODE_PRIVATE).edit();
        prefsEditor.putLong("r_ask_later_date", currentTimeMillis);
        prefsEditor.apply();
    }
}
