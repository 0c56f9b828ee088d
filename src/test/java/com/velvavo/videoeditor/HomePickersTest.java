package com.velvavo.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.velvavo.project.MediaData;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import testing.AppTest;
import testing.Device;
import testing.FakeMediaStore;

/** The home screen's picker buttons: button -> picker -> onActivityResult -> the editor's intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePickersTest extends AppTest {

    private FakeMediaStore store;

    private MainActivity home() {
        store = FakeMediaStore.install();
        Device.grantStorage();
        return Robolectric.buildActivity(MainActivity.class, HomeScreenTest.launcherIntent()).setup().get();
    }

    private Uri video(String name, String width, String height, String durationMs) throws Exception {
        Uri uri = store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name,
                Device.mediaFile(name, 1024).getPath(), Long.parseLong(durationMs), "video/mp4");
        DataSource source = DataSource.toDataSource(Device.app(), uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        return uri;
    }

    /** Clicks the button, lets the user pick the uri in the picker and hands its result back. */
    private Intent pickWith(MainActivity home, int button, Uri picked) {
        home.findViewById(button).performClick();
        Intent toPicker = shadowOf(home).getNextStartedActivity();
        assertEquals(MatisseActivity.class.getName(), toPicker.getComponent().getClassName());
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, toPicker).setup().get();
        Intent documents = shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).receiveResult(documents, Activity.RESULT_OK, new Intent().setData(picked));
        Device.waitFor(picker::isFinishing);
        shadowOf(home).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return toPicker;
    }

    private static ArrayList<MediaData> mediaData(Intent editor) {
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        return editor.getParcelableArrayListExtra("media_data");
    }

    @Test
    public void galleryPickOpensTheEditorWithThePickedVideo() throws Exception {
        MainActivity home = home();
        Uri clip = video("clip.mp4", "1280", "720", "8000");

        Intent toPicker = pickWith(home, R.id.open_gallery, clip);

        assertTrue(toPicker.getStringArrayListExtra(MatisseActivity.EXTRA_MIME_TYPES).contains("video/mp4"));
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals("chooser_n", editor.getStringExtra("source"));
        MediaData clipData = mediaData(editor).get(0);
        assertEquals(clip.toString(), clipData.getMediaUri());
        assertEquals(8000, clipData.getDuration());
        assertEquals(1280, clipData.getWidth());
        assertEquals(720, clipData.getHeight());
        assertEquals("video/mp4", clipData.getMimeType());
        assertEquals("a clip with sound keeps its audio", 2, clipData.getAudioTrackStatus());
    }

    @Test
    public void slideshowPicksImagesAsFiveSecondClipsAndAddTextTagsItsSource() throws Exception {
        MainActivity home = home();
        Uri photo = store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo.png",
                Device.mediaFile("photo.png", 16).getPath(), 0, "image/png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(Device.app().getContentResolver()).registerInputStreamSupplier(photo,
                () -> new ByteArrayInputStream(png.toByteArray()));

        Intent toPicker = pickWith(home, R.id.slide_show_hot, photo);

        for (String type : toPicker.getStringArrayListExtra(MatisseActivity.EXTRA_MIME_TYPES)) {
            assertTrue(type, type.startsWith("image/"));
        }
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals("slide_show", editor.getStringExtra("source"));
        MediaData slide = mediaData(editor).get(0);
        assertEquals(5000, slide.getDuration());
        assertEquals(40, slide.getWidth());
        assertEquals(30, slide.getHeight());
        assertEquals("a photo has no sound", 1, slide.getAudioTrackStatus());

        pickWith(home, R.id.text_hot, video("talk.mp4", "720", "1280", "3000"));
        assertEquals("add_text", shadowOf(home).getNextStartedActivity().getStringExtra("source"));
    }

    @Test
    public void aCancelledPickOrAnUnreadableImageOpensNothing() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.open_gallery).performClick();
        Intent toPicker = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(toPicker, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        Uri broken = store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "broken.png",
                Device.mediaFile("broken.png", 16).getPath(), 0, "image/png");
        shadowOf(Device.app().getContentResolver()).registerInputStreamSupplier(broken,
                () -> new ByteArrayInputStream(new byte[16]));
        pickWith(home, R.id.slide_show_hot, broken);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withoutPermissionAPickerButtonAsksForItInsteadOfOpeningThePicker() {
        FakeMediaStore.install();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, HomeScreenTest.launcherIntent()).setup().get();
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.text_hot).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(android.Manifest.permission.READ_MEDIA_VIDEO, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }
}
