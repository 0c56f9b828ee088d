/*
 * Decides, once per process, whether the trial period is active, based on values in the add-text
 * preferences.
 */
package app.editor.panels;

import android.content.SharedPreferences;

import app.core.CacheManager;

import java.util.concurrent.TimeUnit;

public class TrialChecker {

	// -1 = not computed yet, 1 = active, 0 = inactive
	public static int trialState = -1;
	public static int appliedFlag = -1;

	public static boolean isTrialActive() {
		// The result is cached in the static field, so later calls skip the preferences. A change
		// to the stored dates takes effect only once trialState is reset to -1.
		if (trialState == -1) {
			SharedPreferences preferences = CacheManager.getAddTextPrefs();
			// The trial length is "pf_th_days" days, 4 by default, turned into milliseconds. For
			// example, 4 days is 345,600,000 ms.
			long trialDays = TimeUnit.DAYS.toMillis(CacheManager.getAddTextPrefs().getInt("pf_th_days", 4));
			long timeElapsed = System.currentTimeMillis() - preferences.getLong("pf_watch_date", 0);
			// The trial is active while the time since "pf_watch_date" is no more than the trial
			// length. With no stored date the default 0 makes the elapsed time the whole current
			// epoch time, so the trial counts as inactive.
			trialState = trialDays >= timeElapsed ? 1 : 0;
		}
		return trialState == 1;
	}

}
