package com.velvavo.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.project.AudioData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import app.AudioChooserDialog;
import app.AudioListAdapter;
import testing.AppTest;
import testing.Device;
import testing.FakeMediaStore;

@RunWith(RobolectricTestRunner.class)
public class EditorAudioTest extends AppTest {

    org.robolectric.android.controller.ActivityController<EditorActivity> screen;

    /** Opens the editor on a 12 s video; it is closed after the test, so its players stop. */
    EditorActivity openEditor() throws Exception {
        screen = org.robolectric.Robolectric.buildActivity(EditorActivity.class,
                EditorOpenTest.editorIntent("recents", EditorOpenTest.video("beach.mp4", 12_000))).setup();
        return screen.get();
    }

    @org.junit.After
    public void closeEditor() {
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** The chooser the music tool shows, once it lists the given number of files. */
    static AudioChooserDialog chooser(EditorActivity editor, int items) {
        Device.waitFor(() -> editor.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AudioChooserDialog && ((AudioChooserDialog) f).adapter != null
                        && ((AudioChooserDialog) f).adapter.getItemCount() == items));
        return (AudioChooserDialog) editor.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AudioChooserDialog).findFirst().get();
    }

    /**
     * Lets the preview player's own thread run until the condition holds: its clock only moves
     * when the test moves it (60 s at most).
     */
    static void playUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the preview player");
            }
        }
    }

    @Test
    public void addsAPickedTrackWithItsRangeAndRemovingOrUndoingRestoresTheProject() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        Uri rain = Device.addAudio(store, "rain.wav", 30_000);
        Device.addAudio(store, "drums.wav", 20_000);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(Device.app(), rain),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        Device.grantStorage();
        EditorActivity editor = openEditor();

        editor.findViewById(R.id.action_music).performClick();
        AudioChooserDialog chooser = chooser(editor, 2);
        View sheet = chooser.getView();
        ((EditText) sheet.findViewById(R.id.audio_search)).setText("rain");
        Device.waitFor(() -> chooser.adapter.getItemCount() == 1);
        RecyclerView list = sheet.findViewById(R.id.audio_rv);
        Device.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        AudioListAdapter.AudioViewHolder row = (AudioListAdapter.AudioViewHolder) list.findViewHolderForAdapterPosition(0);
        row.itemView.performClick();
        playUntil(() -> chooser.adapter.player.getAudioDecoderCounters() != null);
        // the clicked row is bound again, now with its range bar and its select button
        Device.waitFor(() -> ((AudioListAdapter.AudioViewHolder) list.findViewHolderForAdapterPosition(0))
                .selectView.getVisibility() == View.VISIBLE);
        row = (AudioListAdapter.AudioViewHolder) list.findViewHolderForAdapterPosition(0);
        // the user drags the range to the middle half of the 30 s file
        row.cutterView.listener.onRangeReleased(0.25f, 0.75f);
        row.selectView.performClick();

        // 7.5 s .. 22.5 s does not fit the 12 s video from the playhead at 0: it is cut to 12 s
        assertEquals(1, editor.project.getAudios().size());
        AudioData track = editor.project.getAudios().get(0);
        assertEquals(rain.toString(), track.getMediaUri());
        assertEquals(7_500, track.getTrim().start);
        assertEquals(19_500, track.getTrim().end);
        assertEquals(0, track.getPosition2());

        editor.findViewById(R.id.btn_done).performClick();
        assertEquals(1, editor.project.getAudios().size());
        assertTrue(editor.findViewById(R.id.action_undo).isEnabled());

        // remove it in the music tool: the project is as before
        editor.findViewById(R.id.action_music).performClick();
        Device.waitFor(() -> true);
        editor.findViewById(R.id.audio_remove).performClick();
        editor.findViewById(R.id.btn_done).performClick();
        assertEquals(0, editor.project.getAudios().size());

        // undo the removal, then undo the adding
        editor.findViewById(R.id.action_undo).performClick();
        assertEquals(1, editor.project.getAudios().size());
        assertEquals(7_500, editor.project.getAudios().get(0).getTrim().start);
        editor.findViewById(R.id.action_undo).performClick();
        assertEquals(0, editor.project.getAudios().size());
        assertTrue(!editor.findViewById(R.id.action_undo).isEnabled());
    }

    @Test
    public void refusesOccupiedTimeAndCancelLeavesTheProjectAlone() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        Device.addAudio(store, "drums.wav", 20_000);
        Device.grantStorage();
        EditorActivity editor = openEditor();
        editor.findViewById(R.id.action_music).performClick();
        chooser(editor, 1).dismiss();
        Device.waitFor(() -> true);

        app.editor.AudioTrackController tool = (app.editor.AudioTrackController) editor.toolsPanel.activeTool;
        // a range without an end takes the whole file
        tool.addAudio("content://media/external/audio/media/9", "song", new com.velvavo.transcoder.TrimParams(0, 0), 5_000);
        assertEquals(5_000, editor.project.getAudios().get(0).getTrim().end);
        // the playhead is on that track now: no second track goes over it
        tool.addAudio("content://media/external/audio/media/9", "song", new com.velvavo.transcoder.TrimParams(0, 0), 5_000);
        assertEquals(1, editor.project.getAudios().size());

        // leaving with the back arrow drops the edits and records nothing
        editor.findViewById(R.id.btn_up).performClick();
        assertEquals(0, editor.project.getAudios().size());
        assertTrue(!editor.findViewById(R.id.action_undo).isEnabled());
        assertEquals(null, editor.toolsPanel.activeTool);
    }
}
