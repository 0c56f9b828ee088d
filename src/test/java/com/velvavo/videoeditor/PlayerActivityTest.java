/*
 * Robolectric tests of PlayerActivity, built by play() with a file path in its "path" extra. Its
 * VideoPlayerFragment holds an ExoPlayer attached to its player view; the tests check playback
 * start, release of the player on destroy, the full-screen, open and back controls, and a fallback
 * where a media-store uri on external_primary cannot be opened and the fragment loads the same id
 * from the external volume instead. A store subclass that refuses external_primary uris sets up
 * that fallback.
 */
package com.velvavo.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;

import app.editor.VideoPlayerFragment;
import testing.AppTest;
import testing.Device;
import testing.FakeMediaStore;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends AppTest {

    /**
     * setup() runs the activity through create, start and resume, so the player exists when this
     * returns.
     */
    static ActivityController<PlayerActivity> play(String path) {
        Intent intent = new Intent(Device.app(), PlayerActivity.class).putExtra("path", path);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    @Test
    public void playsTheSavedFileAndReleasesThePlayerOnClose() throws Exception {
        // The test expects the player to report this file's duration as 3,000 ms.
        File saved = Device.mp4File("saved.mp4", 3000);
        ActivityController<PlayerActivity> controller = play(saved.getPath());
        VideoPlayerFragment fragment = controller.get().playerFragment;

        assertSame(fragment.player, fragment.playerView.getPlayer());
        // The plain file path, parsed as a uri, is what the player loads.
        assertEquals(Uri.parse(saved.getPath()), fragment.player.getCurrentMediaItem().playbackProperties.uri);
        // Playback starts by itself.
        Device.waitFor(() -> fragment.player.isPlaying());
        assertEquals(3000, fragment.player.getDuration());
        TextView info = controller.get().findViewById(R.id.video_info);
        assertTrue(info.getText().length() > 0);

        // After the full teardown the player and the view's reference to it must both be gone.
        controller.pause().stop().destroy();
        assertNull(fragment.player);
        assertNull(fragment.playerView.getPlayer());
    }

    @Test
    public void controlsGoBackToggleOrientationAndOpenInAnotherApp() throws Exception {
        // The controls don't need playable content, so a plain 2,048-byte file is enough.
        File saved = Device.mediaFile("saved.mp4", 2048);
        PlayerActivity activity = play(saved.getPath()).get();

        activity.findViewById(R.id.exo_full).performClick();
        // The full-screen button switches the requested orientation to sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        activity.findViewById(R.id.exo_open).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());

        activity.findViewById(R.id.exo_back).performClick();
        assertTrue(activity.isFinishing());
        // Back finishes the activity with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** A media store whose external_primary uris can't be opened, as happens on some devices with scoped storage. */
    public static class PrimaryRejectingStore extends FakeMediaStore {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Any uri whose string contains external_primary fails to open; all others are opened
            // by the normal fake store.
            if (uri.toString().contains("external_primary")) {
                throw new FileNotFoundException(uri.toString());
            }
            return super.openFile(uri, mode);
        }
    }

    @Test
    public void aStoreUriThatFailsToOpenPlaysThroughTheExternalVolume() throws Exception {
        // Registered under the media store authority, so the app's content resolver reaches this
        // store.
        PrimaryRejectingStore store = Robolectric.setupContentProvider(PrimaryRejectingStore.class, MediaStore.AUTHORITY);
        File saved = Device.mp4File("saved.mp4", 3000);
        Uri primary = store.add(MediaStore.Video.Media.getContentUri("external_primary"), "saved.mp4", saved.getPath(), 3000, "video/mp4");

        VideoPlayerFragment fragment = play(primary.toString()).get().playerFragment;
        // ExoPlayer retries a failed load a few times, seconds apart, before it reports the error.
        Device.waitFor(() -> {
            // Moves the main looper on a second per poll so ExoPlayer's delayed retries run before
            // it would give up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return fragment.player.isPlaying();
        });
        assertTrue(fragment.retried);
        // The fallback keeps the row id and swaps the volume, e.g. an id of 7 on external_primary
        // becomes id 7 under EXTERNAL_CONTENT_URI.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(primary)),
                fragment.videoUri);
    }

    @Test
    public void withoutAPathNoPlayerIsBuilt() {
        // No intent and so no path extra: the fragment must not build a player.
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertNull(activity.playerFragment.player);
    }
}
