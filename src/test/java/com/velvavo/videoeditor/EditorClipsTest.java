/*
 * Each test opens the editor on a 12 s clip followed by an 8 s clip and acts only through clicks,
 * strip scrolls or picker results. It then checks the project's clip durations, the player's
 * timeline and the undo button. The playhead is set by scrolling the clip strip, so scrollStripTo
 * runs before any tool that works on the clip under it. After each click, a wait with an
 * always-true condition lets queued work run before the next check. The clips sit at 0 to 12 s and
 * 12 to 20 s on the global timeline, which every time used below refers to.
 */
package com.velvavo.videoeditor;

import static com.velvavo.videoeditor.EditorOpenTest.editorIntent;
import static com.velvavo.videoeditor.EditorOpenTest.openEditor;
import static com.velvavo.videoeditor.EditorOpenTest.pickerResult;
import static com.velvavo.videoeditor.EditorOpenTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.velvavo.project.MediaData;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testing.AppTest;
import testing.Device;

/**
 * The clip tools of the editor's tool bar: split, flip, replace, add photo, the clip list's reorder
 * and delete, undo, and the preview's play/pause and seek, each through the editor's own buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorClipsTest extends AppTest {

    /**
     * Rebuilt for every test; first and second keep the clip objects so the flip and reorder
     * checks can compare by identity.
     */
    EditorActivity editor;
    MediaData first;
    MediaData second;

    @Before
    public void openTwoClips() throws Exception {
        Device.grantStorage();
        first = video("a12.mp4", 12_000);
        second = video("b8.mp4", 8_000);
        editor = openEditor(editorIntent("chooser_n", first, second));
    }

    @After
    public void closeEditor() {
        // Closing is left to EditorOpenTest's shared helper, the same one that opened the editor.
        EditorOpenTest.closeEditors();
    }

    void click(int id) {
        editor.findViewById(id).performClick();
        // An always-true condition only gives queued work a turn, so the click's effects are in
        // place before the caller asserts.
        Device.waitFor(() -> true);
    }

    /** Scrolls the clip strip as a finger does, so the playhead follows it. */
    void scrollStripTo(long timeMs) {
        // The strip cannot be scrolled to a time until its frames have been laid out.
        Device.waitFor(() -> editor.frameListView.getChildCount() > 0);
        // dx is the pixel gap between the target time and the current offset; from a strip at 0 to
        // 5000 ms it is timeToPx(5000) minus the offset for 0.
        int dx = editor.frameListAdapterHolder.timeToPx(timeMs) - editor.frameListAdapterHolder.scrollOffset;
        // scrollBy rather than a direct seek, so the strip's own scroll handling moves the
        // playhead as a finger drag would.
        editor.frameListView.scrollBy(dx, 0);
        Device.waitFor(() -> true);
    }

    List<Long> durations() {
        List<Long> result = new ArrayList<>();
        for (MediaData m : editor.project.getMedias()) {
            result.add(m.getDuration());
        }
        return result;
    }

    @Test
    public void splitThenUndo() {
        scrollStripTo(5_000);
        // The scroll alone has moved the player to 5 s.
        assertEquals(5_000, editor.player.getCurrentPosition());

        click(R.id.action_split);
        // Splitting the 12 s clip at 5 s leaves 5 s and 7 s parts ahead of the 8 s clip, and the
        // player's timeline gains a window to match.
        assertEquals(List.of(5_000L, 7_000L, 8_000L), durations());
        assertEquals(3, editor.player.getCurrentTimeline().getWindowCount());
        Device.waitFor(() -> editor.player.getPlaybackState() == Player.STATE_READY);
        assertEquals("the strip stays at the playhead", 5_000, editor.frameListAdapterHolder.scrollTimeMs());
        assertTrue(editor.findViewById(R.id.action_undo).isEnabled());

        click(R.id.action_undo);
        assertEquals(List.of(12_000L, 8_000L), durations());
        assertFalse("nothing left to undo", editor.findViewById(R.id.action_undo).isEnabled());
    }

    @Test
    public void splitNeedsMoreThan200msOnBothSides() {
        // At 11.9 s only 100 ms of the first clip remain, under the 200 ms margin, so the split is
        // refused and nothing is pushed onto the undo stack.
        scrollStripTo(11_900);
        click(R.id.action_split);
        assertEquals(List.of(12_000L, 8_000L), durations());
        assertTrue(editor.project.history.undoStack.isEmpty());

        // At 14 s the playhead is 2 s into the second clip; the 2 s and 6 s parts are both over
        // 200 ms, so this split goes through.
        scrollStripTo(14_000);
        assertEquals("the second clip is under the playhead", 1, editor.playlist.getCurrentIndex());
        click(R.id.action_split);
        assertEquals(List.of(12_000L, 2_000L, 6_000L), durations());
    }

    @Test
    public void flipMirrorsTheClipUnderThePlayheadAndUndoRestoresIt() {
        scrollStripTo(13_000);
        click(R.id.action_flip);
        // At 13 s the playhead is on the second clip, so the first keeps its unflipped crop.
        assertFalse(first.getCrop().flipH);
        assertTrue(editor.project.getMediaAt(1).getCrop().flipH);

        click(R.id.action_undo);
        assertFalse(editor.project.getMediaAt(1).getCrop().flipH);
    }

    @Test
    public void splittingAFlippedClipKeepsTheFlipOnBothParts() {
        scrollStripTo(5_000);
        click(R.id.action_flip);
        click(R.id.action_split);
        assertEquals(List.of(5_000L, 7_000L, 8_000L), durations());
        // Both halves report flipH after the split, so the flip is not lost on either side.
        assertTrue(editor.project.getMediaAt(0).getCrop().flipH);
        assertTrue(editor.project.getMediaAt(1).getCrop().flipH);
    }

    @Test
    public void deletingAClipInTheClipListAsksFirst() {
        click(R.id.action_media);
        RecyclerView list = editor.mediaListPanel.findViewById(R.id.media_list);
        Device.waitFor(() -> list.getChildCount() == 2);
        // Selects the second row, the 8 s clip, before asking to delete.
        list.getChildAt(1).performClick();
        click(R.id.media_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The clip is removed only after the confirmation's positive button is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> true);
        assertEquals(List.of(12_000L), durations());
        assertEquals(1, editor.player.getCurrentTimeline().getWindowCount());

        // The last clip cannot be deleted.
        click(R.id.media_delete);
        // No new dialog appears: with one clip left, delete does nothing, and the earlier dialog
        // stays the latest.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        click(R.id.action_undo);
        assertEquals("undo waits until the clip list closes", List.of(12_000L), durations());
        click(R.id.media_done);
        // With the clip list closed, undo restores the deleted 8 s clip after the 12 s one.
        click(R.id.action_undo);
        assertEquals(List.of(12_000L, 8_000L), durations());
    }

    @Test
    public void draggingAClipInTheClipListReordersTheProject() throws Exception {
        click(R.id.action_media);
        RecyclerView list = editor.mediaListPanel.findViewById(R.id.media_list);
        Device.waitFor(() -> list.getChildCount() == 2);
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        // The callback is a private field of ItemTouchHelper, so reflection reaches it to call
        // onMove and clearView directly, the calls a real drag makes.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field.get(helper);
        RecyclerView.ViewHolder from = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder to = list.findViewHolderForAdapterPosition(1);
        assertTrue(drag.onMove(list, from, to));
        // clearView ends the drag; the project is checked only after it.
        drag.clearView(list, from);
        Device.waitFor(() -> true);

        assertSame(second, editor.project.getMediaAt(0));
        assertSame(first, editor.project.getMediaAt(1));
        click(R.id.media_done);
        click(R.id.action_undo);
        assertSame(first, editor.project.getMediaAt(0));
    }

    @Test
    public void replaceSwapsTheClipUnderThePlayheadForThePickedOne() throws Exception {
        scrollStripTo(15_000);
        click(R.id.action_replace);
        Intent picker = shadowOf(editor).getNextStartedActivity();
        // The picker is tagged with identifier 1, which the result must carry back for the editor
        // to treat it as a replacement.
        assertEquals("1", picker.getStringExtra(MatisseActivity.EXTRA_RESULT_IDENTIFIER));

        Intent result = pickerResult(Device.mp4File("c3.mp4", 3_000));
        result.putExtra(MatisseActivity.EXTRA_RESULT_IDENTIFIER, picker.getStringExtra(MatisseActivity.EXTRA_RESULT_IDENTIFIER));
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, result);
        Device.waitFor(() -> true);
        assertEquals(List.of(12_000L, 3_000L), durations());
        // At 15 s the playhead is on the 8 s clip, which is swapped in place for the 3 s one, and
        // the player rebuilds to two windows.
        assertTrue(editor.project.getMediaAt(1).getMediaUri().endsWith("c3.mp4"));
        assertEquals(2, editor.player.getCurrentTimeline().getWindowCount());

        click(R.id.action_undo);
        assertEquals(List.of(12_000L, 8_000L), durations());
    }

    @Test
    public void addPhotoAppendsFiveSecondsOfThePickedImage() throws Exception {
        click(R.id.action_add_photo);
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(MatisseActivity.class.getName(), picker.getComponent().getClassName());

        File png = EditorOpenTest.photo("photo.png");
        ArrayList<Item> items = new ArrayList<>();
        // A Matisse selection item for the PNG file, handed back as the picker's result.
        items.add(new Item(1, "image/png", Uri.fromFile(png), png.length(), 0, null));
        Intent result = new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_ITEMS, items);
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, result);
        Device.waitFor(() -> true);

        // The photo is appended as a 5 s clip, so the total grows from 20 s to 25 s.
        assertEquals(List.of(12_000L, 8_000L, 5_000L), durations());
        MediaData photo = editor.project.getMediaAt(2);
        assertTrue(photo.isImage());
        assertEquals(64, photo.getWidth());
        assertEquals(25_000, editor.timelineController.getTotalDuration());

        click(R.id.action_undo);
        assertEquals(List.of(12_000L, 8_000L), durations());
    }

    @Test
    public void playPausesAndTheStripFollowsThePlayhead() throws Exception {
        click(R.id.preview_play);
        Device.waitFor(() -> editor.player.isPlaying());
        // The main looper's clock moves only when idled: 200 steps of 10 ms advance it 2 s, and
        // the short real sleeps give the player's own thread time to run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        long played = editor.playlist.getGlobalPosition();
        // More than 1 s of the 2 s advanced, leaving room for playback start-up.
        assertTrue("played " + played, played > 1_000);
        assertEquals("the strip follows the playhead", editor.frameListAdapterHolder.timeToPx(editor.lastPositionUs),
                editor.frameListAdapterHolder.scrollOffset);
        click(R.id.preview_play);
        // A second click on the same button pauses playback.
        assertFalse(editor.player.getPlayWhenReady());

        // 14.5 s is 2.5 s into the second clip, so the player is on window 1.
        scrollStripTo(14_500);
        assertEquals(1, editor.player.getCurrentWindowIndex());
        assertEquals(14_500, editor.playlist.getGlobalPosition());
        // The position label has moved away from its starting 0:00.
        assertNotEquals("0:00", editor.frameListAdapterHolder.positionText.getText().toString());
    }
}
