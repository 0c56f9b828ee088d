package com.velvavo.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import testing.AppTest;
import testing.Device;
import testing.FakeMediaStore;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTest {

    static Intent launcherIntent() {
        Intent intent = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        assertTrue("the manifest has a launcher activity", intent != null);
        return intent;
    }

    @Test
    public void startsThroughTheLauncherAndListsMediaStoreVideosAndProjects() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        Device.addVideo(store, "beach.mp4", 12_000);
        Device.grantStorage();
        new File(Device.app().getFilesDir(), ".drafts/Trip").mkdirs();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        MainActivity activity = controller.get();
        RecyclerView recents = activity.findViewById(R.id.video_recents);
        Device.waitFor(() -> recents.getAdapter() != null && recents.getAdapter().getItemCount() == 1
                && activity.projectsAdapter.getItemCount() == 1);
        assertEquals("Trip", activity.projectsAdapter.getProject(0).dir.getName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.projects_title).getVisibility());
    }

    @Test
    public void withoutStoragePermissionAsksForItAndListsNoVideos() {
        FakeMediaStore store = FakeMediaStore.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        RecyclerView recents = activity.findViewById(R.id.video_recents);
        Device.waitFor(() -> activity.projectsAdapter.getItemCount() == 0);
        assertTrue(recents.getAdapter() == null || recents.getAdapter().getItemCount() == 0);
        assertTrue("a permission request is made",
                org.robolectric.Shadows.shadowOf(activity).getLastRequestedPermission() != null);
    }
}
