/*
 * Drives AppInfoActivity's settings list through Robolectric. Each test opens the screen, finds
 * rows by title in its RecyclerView and clicks them. It then checks the activity result, the
 * intents started, the licence dialog's web page or the consent dialog flow. Every controller
 * built is kept in a list so the After method can tear it down and reset the process-wide night
 * mode. Toggling the theme recreates the screen, so theme tests wait until the controller holds a
 * new activity instance.
 */
package com.velvavo.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.core.ThemeHelper;
import testing.AppTest;
import testing.Device;
import testing.FakeMediaStore;

@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest extends AppTest {

    /**
     * Includes controllers built inside tests as well as by open(), so closeAndBackToLight pauses,
     * stops and destroys each one.
     */
    final List<ActivityController<AppInfoActivity>> opened = new ArrayList<>();

    ActivityController<AppInfoActivity> open() {
        Intent intent = new Intent(Device.app(), AppInfoActivity.class).putExtra("dark_t", ThemeHelper.isDarkTheme());
        // setup takes the activity through create, start, resume and visible, so the list exists
        // before row() looks for it.
        ActivityController<AppInfoActivity> controller = Robolectric.buildActivity(AppInfoActivity.class, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** AppCompat's night mode is process-wide: the screens close and it goes back to light for the next test. */
    @After
    public void closeAndBackToLight() {
        for (ActivityController<AppInfoActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** Taps the theme switch and waits until the screen has been made again. */
    static AppInfoActivity toggleTheme(ActivityController<AppInfoActivity> controller) {
        AppInfoActivity before = controller.get();
        // Clicks the switch itself; the first test clicks the whole row, so both ways of toggling
        // are covered.
        row(before, "Dark Theme").toggleSwitch.performClick();
        // Recreation replaces the activity the controller holds, so a different instance is the
        // sign the new screen is ready.
        Device.waitFor(() -> controller.get() != before);
        return controller.get();
    }

    static AppInfoActivity.RowHolder row(Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.info_list);
        // Nothing else lays the list out here, so a fixed tall size is measured and applied to get
        // rows bound before their holders are looked up.
        list.measure(1080, 4000);
        list.layout(0, 0, 1080, 4000);
        AppInfoActivity.RowAdapter adapter = (AppInfoActivity.RowAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Matches on the adapter's row data rather than view text, then maps that position to
            // its holder; a missing title, or an unbound holder, gives null, which the consent
            // test uses to show a row has gone.
            if (adapter.rows.get(i).title.equals(title)) {
                return (AppInfoActivity.RowHolder) list.findViewHolderForAdapterPosition(i);
            }
        }
        return null;
    }

    static AppInfoActivity.RowHolder row(Activity activity, int title) {
        // Resolves a string resource so rows can be looked up by resource id.
        return row(activity, activity.getString(title));
    }

    @Test
    public void darkThemeToggleRecreatesTheScreenAndTellsTheCaller() {
        ActivityController<AppInfoActivity> controller = open();
        AppInfoActivity before = controller.get();
        assertFalse(row(before, "Dark Theme").toggleSwitch.isChecked());

        row(before, "Dark Theme").itemView.performClick();
        Device.waitFor(() -> controller.get() != before);

        AppInfoActivity after = controller.get();
        assertTrue(ThemeHelper.isDarkTheme());
        Switch toggle = row(after, "Dark Theme").toggleSwitch;
        assertTrue(toggle.isChecked());
        after.findViewById(R.id.action_back).performClick();
        // The theme changed while the screen was open, so leaving by the back action reports
        // RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(after).getResultCode());
    }

    @Test
    public void themeTurnedBackBeforeLeavingGivesNoChange() {
        ActivityController<AppInfoActivity> controller = open();
        toggleTheme(controller);
        assertTrue(ThemeHelper.isDarkTheme());
        toggleTheme(controller);
        assertFalse(ThemeHelper.isDarkTheme());
        // Two toggles end on the starting theme, so leaving reports RESULT_CANCELED.
        controller.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void rateInviteAndPrivacyRowsOpenTheirTargets() {
        AppInfoActivity activity = open().get();
        String pkg = activity.getPackageName();

        row(activity, R.string.gen_rate_us).itemView.performClick();
        // The rate row opens a market URI for this app's own package.
        assertEquals("market://details?id=" + pkg, shadowOf(activity).getNextStartedActivity().getDataString());

        row(activity, R.string.gen_invite_friends).itemView.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The invite row wraps a share intent in a chooser, and the shared text ends with this
        // package as the id parameter.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + pkg));

        row(activity, R.string.gen_privacy_policy).itemView.performClick();
        assertEquals(PrivacyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search of the view tree, returning the first WebView found or null when there is
     * none.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void licencesShowInTheLicencesDialog() {
        ActivityController<AppInfoActivity> controller = open();
        AppInfoActivity activity = controller.get();
        row(activity, R.string.notices_title).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertSame("not recreated after a failure", activity, controller.get());
        // Reads the HTML passed to loadDataWithBaseURL in the dialog's WebView; each listed
        // library name must appear in it.
        String page = shadowOf(webView(dialog.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
        for (String library : new String[]{"ExoPlayer", "Picasso", "Gson", "OkHttp", "Okio", "Bolts", "mp4parser",
                "LicensesDialog", "AndroidX", "Material Components", "Apache License"}) {
            assertTrue(library, page.contains(library));
        }
    }

    @Test
    public void aConsentFormClosedUnansweredAtStartIsOfferedInSettingsAndItsAnswerIsStored() {
        // The home screen is started with the fake media store and storage access so it can reach
        // the point of showing its consent form.
        FakeMediaStore.install();
        Device.grantStorage();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, HomeScreenTest.launcherIntent()).setup().get();
        Device.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The form the home screen shows at start, closed unanswered: consent is still required.
        ShadowDialog.getLatestDialog().onBackPressed();

        home.findViewById(R.id.app_settings).performClick();
        // The settings screen is built from the intent the home screen actually started, so it
        // carries the same extras.
        ActivityController<AppInfoActivity> settings = Robolectric.buildActivity(AppInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        opened.add(settings);
        // Remembered so the waits below can tell the settings row's dialog apart from the form
        // shown at start.
        Dialog startForm = ShadowDialog.getLatestDialog();
        row(settings.get(), R.string.gdpr_consent_title).itemView.performClick();
        Device.waitFor(() -> ShadowDialog.getLatestDialog() != startForm);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Both the start form and the new dialog must be gone before the stored consent status is
        // read.
        Device.waitFor(() -> !startForm.isShowing() && !ShadowDialog.getLatestDialog().isShowing());

        assertEquals(ConsentInformation.ConsentStatus.OBTAINED,
                UserMessagingPlatform.getConsentInformation(Device.app()).getConsentStatus());
        // A freshly opened screen no longer lists the consent row once consent is obtained.
        assertEquals("answered: no row any more", null, row(open().get(), R.string.gdpr_consent_title));
    }
}
