/*
 * Robolectric tests that follow a home-screen button through the Matisse picker back into
 * MainActivity, checking which activity, if any, home starts next. Each test builds home through
 * home(), which installs a fresh FakeMediaStore and grants storage; video() then adds a row to
 * that store and registers retriever metadata for its uri. pickWith stands in for the system by
 * starting the picker activity itself, answering the picker's own request with the chosen uri and
 * passing the picker's result back to home.
 */
package com.velvavo.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;

import testing.AppTest;
import testing.Device;
import testing.FakeMediaStore;

/** The home screen's picker buttons: button -> picker -> onActivityResult -> the editor's intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePickersTest extends AppTest {

    /**
     * Set by home(); video() and the image test add to it, so home() must run before either.
     */
    private FakeMediaStore store;

    private MainActivity home() {
        store = FakeMediaStore.install();
        Device.grantStorage();
        return Robolectric.buildActivity(MainActivity.class, HomeScreenTest.launcherIntent()).setup().get();
    }

    private Uri video(String name, String width, String height, String durationMs) throws Exception {
        // The row's file is only 1,024 bytes, not a real video; what the app learns about the clip
        // comes from the metadata registered below.
        Uri uri = store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name,
                Device.mediaFile(name, 1024).getPath(), Long.parseLong(durationMs), "video/mp4");
        // Metadata is keyed by this DataSource, so a MediaMetadataRetriever that is given this uri
        // reads these values instead of parsing the file.
        DataSource source = DataSource.toDataSource(Device.app(), uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height);
        // The duration is stored twice: parsed to a long for the store row, and as the string the
        // retriever returns.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        return uri;
    }

    /** Clicks the button, lets the user pick the uri in the picker and hands its result back. */
    private Intent pickWith(MainActivity home, int button, Uri picked) {
        home.findViewById(button).performClick();
        Intent toPicker = shadowOf(home).getNextStartedActivity();
        // The button must open Matisse, not any other picker.
        assertEquals(MatisseActivity.class.getName(), toPicker.getComponent().getClassName());
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, toPicker).setup().get();
        // The picker starts its own activity to let the user choose; answering that request with
        // the uri is what makes the picker finish with a result.
        Intent documents = shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).receiveResult(documents, Activity.RESULT_OK, new Intent().setData(picked));
        // The picker finishes after handling the result, not at once, so the test polls for it.
        Device.waitFor(picker::isFinishing);
        // Hands the picker's result code and data to home under the request home made, as the
        // system would on return.
        shadowOf(home).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return toPicker;
    }

    @Test
    public void addTextPickOpensTheEditorAsAddText() throws Exception {
        MainActivity home = home();
        pickWith(home, R.id.text_hot, video("talk.mp4", "720", "1280", "3000"));
        // The source extra tells the editor which mode it was opened in; the text button opens it
        // as "add_text".
        assertEquals("add_text", shadowOf(home).getNextStartedActivity().getStringExtra("source"));
    }

    @Test
    public void anUnreadableImageOpensNothing() throws Exception {
        MainActivity home = home();
        // The store row is backed by a 16-byte file registered as a PNG.
        Uri broken = store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "broken.png",
                Device.mediaFile("broken.png", 16).getPath(), 0, "image/png");
        // Reads of the uri return sixteen bytes that are not a decodable image, so home must start
        // no editor.
        shadowOf(Device.app().getContentResolver()).registerInputStreamSupplier(broken,
                () -> new ByteArrayInputStream(new byte[16]));
        pickWith(home, R.id.slide_show_hot, broken);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withoutPermissionAPickerButtonAsksForItInsteadOfOpeningThePicker() {
        // No grantStorage here, unlike the other tests.
        FakeMediaStore.install();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, HomeScreenTest.launcherIntent()).setup().get();
        // Clears whatever setup started, so a null below can only mean the click started nothing.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.text_hot).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        // The first permission of the request made on the click must be the one for reading
        // videos.
        assertEquals(android.Manifest.permission.READ_MEDIA_VIDEO, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }
}
