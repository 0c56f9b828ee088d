/*
 * Runs the trim, crop and background tools of a two-clip editor through real clicks and drags. It
 * then checks the clip's trim, crop and background and the project's ratio, and checks that undo
 * restores each. The TwoClipEditor helpers open the editor and click, draw and drag views. The
 * first clip is 12 s long and the second 8 s, and the duration checks build on those lengths.
 */
package app.editor.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.android.rangeview.RangeSeekBarView;
import com.google.android.material.tabs.TabLayout;
import com.solsavex.addtext.ui.EditorSeekBar;
import com.velvavo.glsurface.BackgroundT;
import com.velvavo.project.MediaData;
import com.velvavo.transcoder.CropParams;
import com.velvavo.videoeditor.EditorActivity;
import com.velvavo.videoeditor.EditorOpenTest;
import com.velvavo.videoeditor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppTest;
import testing.Device;
import testing.FakeMediaStore;
import testing.TwoClipEditor;

@RunWith(RobolectricTestRunner.class)
public class FrameToolsTest extends AppTest {

    @After
    public void closeEditors() {
        EditorOpenTest.closeEditors();
    }

    /** Opens the trim tool and waits until it shows the clip, which it plays whole. */
    static void openTrim(EditorActivity editor) {
        TwoClipEditor.click(editor, R.id.action_trim);
        assertTrue(editor.toolsPanel.activeTool instanceof TrimPanel);
        // The wait lasts until positionLine exists, so the drag cannot reach a tool that is not
        // yet set up.
        Device.waitFor(() -> ((TrimPanel) editor.toolsPanel.activeTool).positionLine != null);
    }

    /** Drags the trim bar's end thumb to x, then taps done. */
    static void trimEndTo(EditorActivity editor, float fraction) {
        openTrim(editor);
        RangeSeekBarView bar = editor.findViewById(R.id.stripRangeView);
        // The bar is drawn before rightBound, leftBound and getBoundWidth are read.
        TwoClipEditor.draw(bar);
        float right = bar.rightBound;
        // The drag grabs the end thumb at rightBound, moves 2 px left, then goes to leftBound plus
        // fraction of the bound width; a fraction of 0.5 lands half way along.
        TwoClipEditor.drag(bar, bar.getHeight() / 2f, right, right - 2, bar.leftBound + fraction * bar.getBoundWidth());
        TwoClipEditor.click(editor, R.id.btn_done);
    }

    @Test
    public void trimShortensTheClipAndUndoRestoresIt() throws Exception {
        EditorActivity editor = TwoClipEditor.open();
        MediaData first = editor.project.getMediaAt(0);
        trimEndTo(editor, 0.5f);

        assertNull(editor.toolsPanel.activeTool);
        assertEquals(0, first.getTrim().start);
        // Half of the 12 s clip is 6000 ms, and the total is 6000 + 8000 = 14000, each within 100
        // ms to allow for the drag.
        assertEquals(6_000, first.getTrim().end, 100);
        assertEquals(14_000, editor.playlist.getTotalDuration(), 100);

        openTrim(editor);
        TwoClipEditor.click(editor, R.id.btn_up);
        // The clip is 12 s long, and reopening the tool and cancelling it must not change that.
        assertEquals("reopened and cancelled, trim keeps the clip's length", 12_000, first.getTotalDuration());

        // One undo restores the untrimmed end and the 20000 ms total.
        TwoClipEditor.click(editor, R.id.action_undo);
        assertEquals(12_000, first.getTrim().end);
        assertEquals(20_000, editor.playlist.getTotalDuration());
    }

    /** The bar keeps one second of the clip: a drag past it leaves exactly that second. */
    @Test
    public void trimKeepsAtLeastOneSecond() throws Exception {
        EditorActivity editor = TwoClipEditor.open();
        MediaData first = editor.project.getMediaAt(0);
        trimEndTo(editor, 0f);
        // A drag to the very start is held at a trim of 1000 ms.
        assertEquals(1_000, first.getTrim().duration(), 10);
    }

    @Test
    public void cropToAPresetRatioAndUndo() throws Exception {
        EditorActivity editor = TwoClipEditor.open();
        TwoClipEditor.surfaceReady(editor);
        MediaData first = editor.project.getMediaAt(0);
        CropParams before = first.getCrop();
        TwoClipEditor.click(editor, R.id.action_crop);
        CropPanel crop = (CropPanel) editor.toolsPanel.activeTool;
        // The video's on-screen pixel rectangle, taken before any crop, is the base of both ratio
        // checks.
        RectF video = editor.glView.getVideoPixelRect();
        TwoClipEditor.click(editor, R.id._1x1);
        TwoClipEditor.click(editor, R.id.crop);

        assertNull(editor.toolsPanel.activeTool);
        CropParams after = first.getCrop();
        assertEquals(1f, after.lockedAspectRatio, 0);
        // The picture's scaled width over its scaled height is 1 within 0.02, which matches the
        // locked 1:1 ratio.
        assertEquals(1f, after.pictureScaleX * video.width() / (after.pictureScaleY * video.height()), 0.02);

        // Cropped again, the frame is the whole video's.
        TwoClipEditor.click(editor, R.id.action_crop);
        TwoClipEditor.click(editor, R.id._16x9);
        TwoClipEditor.click(editor, R.id.crop);
        CropParams again = first.getCrop();
        // The same pre-crop rectangle gives 16/9 here, so the second crop is measured against the
        // whole video, not the square.
        assertEquals(16 / 9f, again.pictureScaleX * video.width() / (again.pictureScaleY * video.height()), 0.02);

        TwoClipEditor.click(editor, R.id.action_undo);
        TwoClipEditor.click(editor, R.id.action_undo);
        // Two undos bring back the very CropParams object the clip had before.
        assertSame(before, first.getCrop());
    }

    @Test
    public void backgroundSetsRatioAndColourAndUndoRestoresThem() throws Exception {
        EditorActivity editor = TwoClipEditor.open();
        MediaData first = editor.project.getMediaAt(0);
        float before = editor.project.getRatio();
        TwoClipEditor.click(editor, R.id.action_background);
        assertTrue(editor.toolsPanel.activeTool instanceof BackgroundTool);
        // 9x16 gives the ratio 9/16 = 0.5625, checked after Done.
        TwoClipEditor.click(editor, R.id._9x16);
        TabLayout tabs = editor.findViewById(R.id.background_tab);
        tabs.getTabAt(1).view.performClick();
        Device.waitFor(() -> true);
        RecyclerView colors = editor.findViewById(R.id.colors_list);
        String colorBefore = first.rootBackground().info;
        // Picking the third swatch, at index 2, must change the background's info.
        colors.getChildAt(2).performClick();
        String colorAfter = first.rootBackground().info;
        assertNotEquals(colorBefore, colorAfter);
        TwoClipEditor.click(editor, R.id.btn_done);

        assertNull(editor.toolsPanel.activeTool);
        assertEquals(0.5625f, editor.project.getRatio(), 0);
        assertEquals(colorAfter, first.rootBackground().info);

        TwoClipEditor.click(editor, R.id.action_undo);
        assertEquals(before, editor.project.getRatio(), 0);
        // Undo resets the preview's ratio as well as the project's.
        assertEquals("the preview's ratio too", before, editor.glView.ratio, 0);
        assertEquals(colorBefore, first.rootBackground().info);
    }

    /** The Photo tab puts a recent image behind the clip; the Blur tab the clip itself, blurred. */
    @Test
    public void backgroundFromAPhotoThenFromTheClipBlurred() throws Exception {
        Uri image = FakeMediaStore.install().add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "bg.png",
                EditorOpenTest.photo("bg.png").getPath(), 0, "image/png");
        EditorActivity editor = TwoClipEditor.open();
        MediaData first = editor.project.getMediaAt(0);
        String before = first.rootBackground().info;
        TwoClipEditor.click(editor, R.id.action_background);
        TabLayout tabs = editor.findViewById(R.id.background_tab);
        tabs.getTabAt(2).view.performClick();
        RecyclerView images = editor.findViewById(R.id.backgrounds_i);
        // The list shows two rows, and the added image is the second.
        Device.waitFor(() -> images.getChildCount() == 2);
        images.getChildAt(1).performClick();
        assertEquals(BackgroundT.IMAGE_BITMAP, first.rootBackground().getType());
        assertEquals(image.toString(), first.rootBackground().getInfo());

        tabs.getTabAt(3).view.performClick();
        Device.waitFor(() -> true);
        EditorSeekBar blur = editor.findViewById(R.id.blur_seekbar);
        TwoClipEditor.draw(blur);
        float thumb = blur.getThumbSize() / 2f;
        // The blur thumb is dragged from its place at the left, half a thumb in, to the bar's
        // middle, which gives a blur near 50.
        TwoClipEditor.drag(blur, blur.getHeight() / 2f, thumb, thumb + 5, blur.getWidth() / 2f);
        TwoClipEditor.click(editor, R.id.btn_done);

        assertEquals(BackgroundT.SELF, first.rootBackground().getType());
        assertEquals(50, first.rootBackground().getBlur(), 5);
        // One undo returns the background to what it was before the tool opened, undoing both the
        // photo and the blur.
        TwoClipEditor.click(editor, R.id.action_undo);
        assertEquals(before, first.rootBackground().info);
    }
}
