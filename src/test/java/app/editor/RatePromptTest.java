/*
 * Checks when the rate prompt shows, driving RatePrompt's static state through the same preference
 * file the app reads at a launch. Each launchInstalledDaysAgo call rewrites the stored install
 * date and then loads the state, which the tests count as one launch. freshState runs before each
 * test so that no test inherits another's postponement flag.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import testing.AppTest;
import testing.Device;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest extends AppTest {

    SharedPreferences prefs;

    @Before
    public void freshState() {
        prefs = Device.app().getSharedPreferences("RMyApp", Context.MODE_PRIVATE);
        // askedLater is static, so it outlives a single test; clearing it keeps one test's
        // postponement from hiding the prompt in the next.
        RatePrompt.askedLater = false;
    }

    /** The state as the app loads it at a launch, with the install made daysAgo days ago. */
    void launchInstalledDaysAgo(int daysAgo) {
        // commit rather than apply writes synchronously, so loadRateState on the next line reads
        // the new date.
        prefs.edit().putLong("r_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)).commit();
        RatePrompt.loadRateState(Device.app());
    }

    @Test
    public void everyTenthLaunchPromptsAndOlderInstallsPromptEachLaunch() {
        // App.onCreate counted launch 1 already.
        for (int launch = 2; launch <= 9; launch++) {
            launchInstalledDaysAgo(1);
        }
        // The eight calls take the count from 1 to 9; with a one-day-old install, only launch 10
        // of these shows the prompt.
        assertEquals(9, RatePrompt.launchCount);
        assertFalse(RatePrompt.shouldShowRatePrompt());
        launchInstalledDaysAgo(1);
        assertTrue("launch 10", RatePrompt.shouldShowRatePrompt());
        launchInstalledDaysAgo(1);
        assertFalse(RatePrompt.shouldShowRatePrompt());

        // With the install six days old the prompt shows on launch 12, not a multiple of ten, so
        // the install's age alone decides here.
        launchInstalledDaysAgo(6);
        assertTrue("installed 6 days ago", RatePrompt.shouldShowRatePrompt());
    }

    @Test
    public void laterWaitsTheFullIntervalAndHalfLaterHalfOfIt() {
        launchInstalledDaysAgo(30);
        RatePrompt.postponeRating(Device.app());
        assertFalse(RatePrompt.shouldShowRatePrompt());

        // Clears the flag that postponeRating set in memory, as freshState does, so from here only
        // the stored postpone date decides.
        RatePrompt.askedLater = false;
        prefs.edit().putLong("r_ask_later_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5)).commit();
        launchInstalledDaysAgo(30);
        assertFalse("5 of 6 days", RatePrompt.shouldShowRatePrompt());

        RatePrompt.postponeRatingHalf(Device.app());
        // Moves the stored date three days before the one postponeRatingHalf just wrote: three
        // days are enough after a half postpone, while five were too few after a full one.
        prefs.edit().putLong("r_ask_later_date", RatePrompt.askLaterDate.getTime() - TimeUnit.DAYS.toMillis(3)).commit();
        launchInstalledDaysAgo(30);
        assertTrue("3 days after a half postpone", RatePrompt.shouldShowRatePrompt());
    }

    @Test
    public void aRatingOptsOutForGood() {
        launchInstalledDaysAgo(30);
        RatePrompt.setOptOut(Device.app(), true);
        assertFalse(RatePrompt.shouldShowRatePrompt());
        launchInstalledDaysAgo(30);
        assertFalse("still out after the next launch", RatePrompt.shouldShowRatePrompt());
    }

    @Test
    public void aFirstLaunchStoresTheInstallDateAndTheNewInstallDefaults() throws Exception {
        long installed = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(90);
        shadowOf(Device.app().getPackageManager()).getInternalMutablePackageInfo(Device.app().getPackageName())
                .firstInstallTime = installed;
        // Cleared preferences hold no install date, so loadRateState treats this as a first launch
        // and takes the shadowed firstInstallTime.
        prefs.edit().clear().commit();
        RatePrompt.loadRateState(Device.app());

        assertEquals(installed, prefs.getLong("r_install_date", 0));
        assertEquals(1, RatePrompt.launchCount);
        assertEquals(71, FeatureFlags.instance.installVersion);
        assertTrue(FeatureFlags.instance.getPrefs().getBoolean("with_service", false));
        // The install is 90 minutes old: more than one hour, but not more than two.
        assertTrue(RatePrompt.isInstalledMoreThanHours(1));
        assertFalse(RatePrompt.isInstalledMoreThanHours(2));
    }
}
