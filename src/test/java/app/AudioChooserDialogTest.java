/*
 * Robolectric tests for AudioChooserDialog that fill a FakeMediaStore with audio and video files,
 * show the dialog in a bare activity and check the titles its adapter lists. They cover switching
 * tabs, search, loads overtaken by a newer tab or search, and trim mode. Every check polls with
 * Device.waitFor, because the lists fill only after their loads finish.
 */
package app;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velvavo.transcoder.TrimParams;
import com.velvavo.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testing.AppTest;
import testing.Device;
import testing.FakeMediaStore;

@RunWith(RobolectricTestRunner.class)
public class AudioChooserDialogTest extends AppTest {

    /**
     * Waits until the adapter exists, since every later step reads dialog.adapter; null arguments
     * give the plain chooser with tabs.
     */
    static AudioChooserDialog show(Bundle args) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AudioChooserDialog dialog = new AudioChooserDialog();
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), null);
        Device.waitFor(() -> dialog.adapter != null);
        return dialog;
    }

    static List<String> titles(AudioChooserDialog dialog) {
        List<String> titles = new ArrayList<>();
        for (app.editor.MediaItem item : dialog.adapter.audioList) {
            titles.add(item.title);
        }
        return titles;
    }

    /**
     * List.equals compares order as well, so the expected titles must be passed in the order the
     * list should show them.
     */
    static void waitForTitles(AudioChooserDialog dialog, String... expected) {
        Device.waitFor(() -> titles(dialog).equals(java.util.Arrays.asList(expected)));
    }

    @Test
    public void listsDeviceAudioThenVideoOnItsTabAndSearchNarrowsBoth() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        Device.addAudio(store, "rain.mp3", 30_000);
        Device.addAudio(store, "drums.mp3", 20_000);
        Device.addVideo(store, "rainbow.mp4", 12_000);
        Device.grantStorage();

        AudioChooserDialog dialog = show(null);
        View root = dialog.getView();
        RecyclerView list = root.findViewById(R.id.audio_rv);
        // The audio tab comes first and shows only the two audio files, in an order that differs
        // from the order they were added.
        waitForTitles(dialog, "drums.mp3", "rain.mp3");
        assertEquals(2, list.getAdapter().getItemCount());

        TabLayout tabs = root.findViewById(R.id.tab_layout);
        // Tab index 1 is the video tab; isVideoSource is asserted to confirm the switch.
        tabs.getTabAt(1).select();
        waitForTitles(dialog, "rainbow.mp4");
        assertEquals(true, dialog.isVideoSource);

        EditText search = root.findViewById(R.id.audio_search);
        search.setText("rain");
        // audio matches come first, then video matches
        waitForTitles(dialog, "rain.mp3", "rainbow.mp4");
        search.setText("drum");
        waitForTitles(dialog, "drums.mp3");
        // No title contains "nothing", so the empty-state view must appear and the adapter must
        // hold zero items.
        search.setText("nothing");
        Device.waitFor(() -> root.findViewById(R.id.no_items_view).getVisibility() == View.VISIBLE);
        assertEquals(0, dialog.adapter.getItemCount());

        root.findViewById(R.id.clear_button).performClick();
        // the cleared search reloads the tab that is shown
        waitForTitles(dialog, "rainbow.mp4");
    }

    @Test
    public void aLoadOvertakenByAnotherTabOrSearchAddsNothing() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        Device.addAudio(store, "rain.mp3", 30_000);
        Device.addVideo(store, "rainbow.mp4", 12_000);
        Device.grantStorage();

        AudioChooserDialog dialog = show(null);
        View root = dialog.getView();
        waitForTitles(dialog, "rain.mp3");

        // both loads finish after the second tab is chosen; only that tab's items are listed
        TabLayout tabs = root.findViewById(R.id.tab_layout);
        // Both selections happen before either load can finish; if the overtaken video load still
        // added its items, rainbow.mp4 would show up beside rain.mp3.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        Device.waitFor(() -> !titles(dialog).isEmpty());
        assertEquals(java.util.Arrays.asList("rain.mp3"), titles(dialog));

        // typed quickly: the first search's results do not join the last one's
        EditText search = root.findViewById(R.id.audio_search);
        // "rain" matches both files but "rain." matches only rain.mp3, so a leaked result from the
        // first search would add rainbow.mp4.
        search.setText("rain");
        search.setText("rain.");
        Device.waitFor(() -> !titles(dialog).isEmpty());
        assertEquals(java.util.Arrays.asList("rain.mp3"), titles(dialog));
    }

    @Test
    public void trimModeShowsTheOneEditedFileWithItsRangeAndNoTabs() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        Device.addAudio(store, "rain.mp3", 30_000);
        // Added through store.add instead of Device.addAudio so the test holds the uri it needs
        // for the dialog arguments.
        android.net.Uri drums = null;
        java.io.File file = Device.mediaFile("drums.mp3", 1024);
        drums = store.add(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "drums.mp3", file.getPath(),
                20_000, "audio/mpeg");
        Device.grantStorage();

        // Trim mode takes the edited file's uri, the kept range of 5000 to 15000 ms and the full
        // 20000 ms duration; rain.mp3 must not be listed.
        Bundle args = new Bundle();
        args.putString("audio_uri", drums.toString());
        args.putParcelable("trim", new TrimParams(5_000, 15_000));
        args.putLong("duration", 20_000);
        AudioChooserDialog dialog = show(args);
        waitForTitles(dialog, "drums.mp3");

        View root = dialog.getView();
        assertEquals(View.GONE, root.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(5_000, dialog.adapter.startPosition);
        assertEquals(15_000, dialog.adapter.endPosition);
        RecyclerView list = root.findViewById(R.id.audio_rv);
        // A view holder exists only after the list has laid out its rows, so the test waits for
        // one before reading the row's views.
        Device.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        AudioListAdapter.AudioViewHolder row = (AudioListAdapter.AudioViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, row.cutterView.getVisibility());
        assertEquals(View.VISIBLE, row.selectView.getVisibility());
    }
}
