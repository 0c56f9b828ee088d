package com.velvavo.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import b.x.ThemeHelper;
import testing.AppTest;
import testing.Device;

@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest extends AppTest {

    final List<ActivityController<AppInfoActivity>> opened = new ArrayList<>();

    ActivityController<AppInfoActivity> open() {
        Intent intent = new Intent(Device.app(), AppInfoActivity.class).putExtra("dark_t", ThemeHelper.isDarkTheme());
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
        row(before, "Dark Theme").toggleSwitch.performClick();
        Device.waitFor(() -> controller.get() != before);
        return controller.get();
    }

    static AppInfoActivity.RowHolder row(Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.info_list);
        list.measure(1080, 4000);
        list.layout(0, 0, 1080, 4000);
        AppInfoActivity.RowAdapter adapter = (AppInfoActivity.RowAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.rows.get(i).title.equals(title)) {
                return (AppInfoActivity.RowHolder) list.findViewHolderForAdapterPosition(i);
            }
        }
        return null;
    }

    static AppInfoActivity.RowHolder row(Activity activity, int title) {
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
        assertEquals(Activity.RESULT_OK, shadowOf(after).getResultCode());
    }

    @Test
    public void themeTurnedBackBeforeLeavingGivesNoChange() {
        ActivityController<AppInfoActivity> controller = open();
        toggleTheme(controller);
        assertTrue(ThemeHelper.isDarkTheme());
        toggleTheme(controller);
        assertFalse(ThemeHelper.isDarkTheme());
        controller.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void rateInviteAndPrivacyRowsOpenTheirTargets() {
        AppInfoActivity activity = open().get();
        String pkg = activity.getPackageName();

        row(activity, R.string.gen_rate_us).itemView.performClick();
        assertEquals("market://details?id=" + pkg, shadowOf(activity).getNextStartedActivity().getDataString());

        row(activity, R.string.gen_invite_friends).itemView.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + pkg));

        row(activity, R.string.gen_privacy_policy).itemView.performClick();
        assertEquals(PrivacyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void licencesShowInTheLicencesDialog() {
        ActivityController<AppInfoActivity> controller = open();
        AppInfoActivity activity = controller.get();
        row(activity, R.string.notices_title).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertSame("not recreated after a failure", activity, controller.get());
    }

    @Test
    public void noConsentRowWhileConsentIsNotRequired() {
        // The consent stand-in never reports REQUIRED (no consent service), so no row is offered.
        AppInfoActivity activity = open().get();
        assertEquals(null, row(activity, R.string.gdpr_consent_title));
        assertTrue(row(activity, R.string.notices_title) != null);
    }
}
