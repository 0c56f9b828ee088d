/*
 * Robolectric tests of MainActivity started from the launcher intent: the recent-videos list comes
 * from a FakeMediaStore, the projects list from folders under the app's files/.drafts, and both
 * fill asynchronously, so tests poll with Device.waitFor before asserting. Other tests cover the
 * storage-permission request and its denial, the settings and see-all buttons, and the snap
 * distance of a fling over the recent videos.
 */
package com.velvavo.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import testing.AppTest;
import testing.Device;
import testing.FakeMediaStore;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTest {

    /**
     * Resolving through the package manager means a manifest without a launcher activity fails
     * here rather than with a null later; HomePickersTest builds home the same way.
     */
    static Intent launcherIntent() {
        Intent intent = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        assertTrue("the manifest has a launcher activity", intent != null);
        return intent;
    }

    @Test
    public void startsThroughTheLauncherAndListsMediaStoreVideosAndProjects() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        // One video of 12,000 ms, so the list should show a single row.
        Device.addVideo(store, "beach.mp4", 12_000);
        Device.grantStorage();
        // One folder in .drafts is one project, named after the folder.
        new File(Device.app().getFilesDir(), ".drafts/Trip").mkdirs();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        MainActivity activity = controller.get();
        RecyclerView recents = activity.findViewById(R.id.video_recents);
        // The two lists load separately, so both counts are awaited together.
        Device.waitFor(() -> recents.getAdapter() != null && recents.getAdapter().getItemCount() == 1
                && activity.projectsAdapter.getItemCount() == 1);
        assertEquals("Trip", activity.projectsAdapter.getProject(0).dir.getName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.projects_title).getVisibility());
        // An item count alone does not mean a row is bound; the duration is read from a laid-out
        // child.
        Device.waitFor(() -> recents.getChildCount() == 1);
        // 12,000 ms is shown as minutes and seconds, "00:12".
        assertEquals("00:12", ((TextView) recents.getChildAt(0).findViewById(R.id.v_duration)).getText().toString());
    }

    @Test
    public void withNoVideosAndNoProjectsBothListsAreEmptyAndTheProjectsTitleHides() {
        FakeMediaStore.install();
        Device.grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        RecyclerView recents = activity.findViewById(R.id.video_recents);
        // The projects title turning GONE marks that the empty projects list has been handled.
        Device.waitFor(() -> recents.getAdapter() != null
                && activity.findViewById(R.id.projects_title).getVisibility() == View.GONE);
        assertEquals(0, recents.getAdapter().getItemCount());
        assertEquals(0, activity.projectsAdapter.getItemCount());
    }

    @Test
    public void withoutStoragePermissionAsksForItAndListsNoVideos() {
        FakeMediaStore store = FakeMediaStore.install();
        // Storage is never granted in this test.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        RecyclerView recents = activity.findViewById(R.id.video_recents);
        Device.waitFor(() -> activity.projectsAdapter.getItemCount() == 0);
        // Without the permission the list may get no adapter at all, so either no adapter or an
        // empty one passes.
        assertTrue(recents.getAdapter() == null || recents.getAdapter().getItemCount() == 0);
        assertTrue("a permission request is made",
                org.robolectric.Shadows.shadowOf(activity).getLastRequestedPermission() != null);
    }

    @Test
    public void settingsAndSeeAllOpenTheirScreens() {
        FakeMediaStore.install();
        Device.grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        activity.findViewById(R.id.app_settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppInfoActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen is started with a dark_t extra.
        assertTrue(settings.hasExtra("dark_t"));
        activity.findViewById(R.id.project_set).performClick();
        assertEquals(ProjectsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeniedPermissionWarnsAndOffersTheAppSettingsAndAGrantLoadsTheVideos() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        Device.addVideo(store, "beach.mp4", 12_000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        // Reuses the permissions home asked for, so the replies below answer that same request.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;

        // Request code 1 with both results denied should bring a toast and a warning dialog.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.gen_app_work_permission), ShadowToast.getTextOfLatestToast());
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // The warning's positive button sends the user to this app's details page in system
        // settings.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Granted in the shadow first, so the check made in the result callback finds the
        // permission held.
        Device.grantStorage();
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        RecyclerView recents = activity.findViewById(R.id.video_recents);
        Device.waitFor(() -> recents.getAdapter() != null && recents.getAdapter().getItemCount() == 1);
    }

    /** A fling of the recent videos moves three columns on from the column shown, and stops at either end. */
    @Test
    public void aFlingOfTheRecentVideosSnapsThreeColumnsFromTheColumnShown() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        // Twenty videos, so adapter positions run from 0 to 19.
        for (int i = 0; i < 20; i++) {
            Device.addVideo(store, "clip" + i + ".mp4", 12_000);
        }
        Device.grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        RecyclerView recents = activity.findViewById(R.id.video_recents);
        Device.waitFor(() -> recents.getChildCount() > 0);
        SnapHelper snap = (SnapHelper) recents.getOnFlingListener();
        // A fling backwards from the start clamps to position 0.
        assertEquals("back from the start", 0, snap.findTargetSnapPosition(recents.getLayoutManager(), -10_000, 0));
        // Scroll distances are given in columns of the first child's width.
        int column = recents.getChildAt(0).getWidth();
        recents.scrollBy(5 * column, 0);
        // After five columns, a forward fling is expected to land on position 18.
        assertEquals("on from the dragged-to column 12", 18, snap.findTargetSnapPosition(recents.getLayoutManager(), 10_000, 0));
        recents.scrollBy(2 * column, 0);
        // A further forward fling is clamped to the last position, 19.
        assertEquals("the last video", 19, snap.findTargetSnapPosition(recents.getLayoutManager(), 10_000, 0));
    }
}
