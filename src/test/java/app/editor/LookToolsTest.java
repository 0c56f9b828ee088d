package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.solsavex.addtext.ui.EditorSeekBar;
import com.velvavo.project.EffectItem;
import com.velvavo.project.Effects;
import com.velvavo.project.MediaData;
import com.velvavo.videoeditor.EditorActivity;
import com.velvavo.videoeditor.EditorOpenTest;
import com.velvavo.videoeditor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.effect.EffectType;
import app.transition.TransitionType;
import testing.AppTest;
import testing.Device;
import testing.TwoClipEditor;

@RunWith(RobolectricTestRunner.class)
public class LookToolsTest extends AppTest {

    @After
    public void closeEditors() {
        EditorOpenTest.closeEditors();
    }

    static void dragThumbToEnd(EditorSeekBar bar) {
        TwoClipEditor.draw(bar);
        float thumb = (bar.getMeasuredWidth() - bar.getThumbSize()) * bar.fraction + bar.getThumbSize() / 2f;
        TwoClipEditor.drag(bar, bar.getHeight() / 2f, thumb, thumb + 5, bar.getMeasuredWidth() + 50);
    }

    @Test
    public void tuneExposureAndUndo() throws Exception {
        EditorActivity editor = TwoClipEditor.open();
        MediaData first = editor.project.getMediaAt(0);
        TwoClipEditor.click(editor, R.id.action_adjust);
        assertTrue(editor.toolsPanel.activeTool instanceof TunePanel);
        RecyclerView tools = editor.findViewById(R.id.tune_tools);
        tools.getChildAt(AdjustmentType.EXPOSURE.ordinal()).performClick();
        dragThumbToEnd(editor.findViewById(R.id.tune_seek_bar));
        TwoClipEditor.click(editor, R.id.btn_done);

        assertNull(editor.toolsPanel.activeTool);
        assertEquals(100f, first.getTuneValues().exposure, 0);

        TwoClipEditor.click(editor, R.id.action_undo);
        assertNull(first.getTuneValues());
    }

    @Test
    public void filterTheFirstClipAndUndo() throws Exception {
        EditorActivity editor = TwoClipEditor.open();
        Effects before = editor.project.project.getEffects();
        TwoClipEditor.click(editor, R.id.action_filter);
        assertTrue(editor.toolsPanel.activeTool instanceof EffectsPanel);
        RecyclerView effects = editor.findViewById(R.id.effects_rv);
        effects.findViewHolderForAdapterPosition(EffectType.MUTED.ordinal()).itemView.performClick();
        TwoClipEditor.click(editor, R.id.btn_done);

        assertNull(editor.toolsPanel.activeTool);
        List<EffectItem> layer = editor.project.project.getEffects().items.get(0);
        assertEquals(1, layer.size());
        assertEquals("MUTED", layer.get(0).alias());
        assertEquals(0, layer.get(0).span.start);
        assertEquals(12_000, layer.get(0).span.end);

        TwoClipEditor.click(editor, R.id.action_undo);
        assertSame(before, editor.project.project.getEffects());
    }

    /** The marker between the clips on the strip opens the transition into the second clip. */
    @Test
    public void transitionFromTheMarkerAndUndo() throws Exception {
        EditorActivity editor = TwoClipEditor.open();
        MediaData second = editor.project.getMediaAt(1);
        TimingConfig units = editor.timingConfig;
        editor.frameListView.scrollBy((int) (12_000 / units.durationMillis * units.priority), 0);
        Device.waitFor(() -> true);
        TwoClipEditor.draw(editor.frameListView);
        int marker = editor.frameListAdapterHolder.touchTargets.markerPositions.keySet().iterator().next();
        TwoClipEditor.drag(editor.frameListView, 10, marker);
        TransitionPanel panel = (TransitionPanel) editor.toolsPanel.activeTool;
        assertEquals(1, panel.clipIndex);

        RecyclerView types = editor.findViewById(R.id.transitions_rv);
        types.findViewHolderForAdapterPosition(1 + TransitionType.CUBE.ordinal()).itemView.performClick();
        TwoClipEditor.click(editor, R.id.btn_done);

        assertNull(editor.toolsPanel.activeTool);
        assertEquals("cube", second.getTransition().alias);
        assertEquals(1000, second.getTransition().duration);

        TwoClipEditor.click(editor, R.id.action_undo);
        assertNull(second.getTransition());
    }
}
