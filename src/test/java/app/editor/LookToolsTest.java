/*
 * Robolectric tests of the editor's look tools on a two-clip project opened by TwoClipEditor. They
 * cover the exposure tune with its undo, a tune reset on the second clip, and a filter applied,
 * removed and undone while the preview's filter list is watched. Also covered are FilterChain's
 * keep rule and a transition opened from the strip marker, with its progress checked during
 * playback. Each test drives the real views and closes its editors afterwards.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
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

import java.time.Duration;
import java.util.List;

import app.GlRenderer;
import app.effect.EffectType;
import app.effect.FilterChain;
import app.effect.ShaderEffect;
import app.effect.TuneFilter;
import app.transition.TransitionType;
import render.player.TransitionPlayer;
import testing.AppTest;
import testing.Device;
import testing.TwoClipEditor;

@RunWith(RobolectricTestRunner.class)
public class LookToolsTest extends AppTest {

    @After
    public void closeEditors() {
        EditorOpenTest.closeEditors();
    }

    /**
     * Draws the bar so it has a size, then finds the thumb centre as (width - thumbSize) *
     * fraction + thumbSize / 2: with width 500, thumb 40 and fraction 0.5 that is 460 * 0.5 + 20 =
     * 250. It drags at mid-height from there to 50 px past the right edge, which is expected to
     * leave the value at the top of the range (100 for exposure).
     */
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
        // Picks the tool by child index, which assumes the list shows one child per AdjustmentType
        // in enum order and that EXPOSURE's child is laid out.
        tools.getChildAt(AdjustmentType.EXPOSURE.ordinal()).performClick();
        dragThumbToEnd(editor.findViewById(R.id.tune_seek_bar));
        TwoClipEditor.click(editor, R.id.btn_done);

        assertNull(editor.toolsPanel.activeTool);
        assertEquals(100f, first.getTuneValues().exposure, 0);

        // One undo removes the whole tune, leaving null rather than a zero exposure.
        TwoClipEditor.click(editor, R.id.action_undo);
        assertNull(first.getTuneValues());
    }

    @Test
    public void resetOnTheSecondClipKeepsTheFirstClipsTune() throws Exception {
        EditorActivity editor = TwoClipEditor.open();
        MediaData first = editor.project.getMediaAt(0);
        TwoClipEditor.click(editor, R.id.action_adjust);
        RecyclerView tools = editor.findViewById(R.id.tune_tools);
        tools.getChildAt(AdjustmentType.EXPOSURE.ordinal()).performClick();
        dragThumbToEnd(editor.findViewById(R.id.tune_seek_bar));
        // Moves to clip index 1 at position 0 so the panel acts on the second clip; the reset
        // below must not touch the first clip's exposure.
        editor.player.seekTo(1, 0);
        ((TunePanel) editor.toolsPanel.activeTool).blockButton.performClick();
        TwoClipEditor.click(editor, R.id.btn_done);

        assertEquals(100f, first.getTuneValues().exposure, 0);
        assertNull(editor.project.getMediaAt(1).getTuneValues());
    }

    @Test
    public void filterTheFirstClipAndUndo() throws Exception {
        EditorActivity editor = TwoClipEditor.open();
        // Kept so the final assertSame can require that two undos bring back this very Effects
        // instance.
        Effects before = editor.project.project.getEffects();
        TwoClipEditor.click(editor, R.id.action_filter);
        assertTrue(editor.toolsPanel.activeTool instanceof EffectsPanel);
        RecyclerView effects = editor.findViewById(R.id.effects_rv);
        effects.findViewHolderForAdapterPosition(EffectType.MUTED.ordinal()).itemView.performClick();
        TwoClipEditor.click(editor, R.id.btn_done);

        assertNull(editor.toolsPanel.activeTool);
        // The effect sits on layer 0 and spans 0 to 12000 ms, the first clip's length, which is
        // also the scroll distance used in the transition test.
        List<EffectItem> layer = editor.project.project.getEffects().items.get(0);
        assertEquals(1, layer.size());
        assertEquals("MUTED", layer.get(0).alias());
        assertEquals(0, layer.get(0).span.start);
        assertEquals(12_000, layer.get(0).span.end);
        List<ShaderEffect> preview = editor.glView.renderer.filterChain.options.filters;
        // The preview's filter list is read only after the player is ready again.
        Device.waitFor(() -> editor.player.getPlaybackState() == Player.STATE_READY);
        assertEquals("the preview shows the filter", 1, preview.size());

        TwoClipEditor.click(editor, R.id.action_filter);
        effects = editor.findViewById(R.id.effects_rv);
        // Scrolled back to the start and given a waitFor pass so the holder for the original item
        // is laid out before it is looked up.
        effects.scrollToPosition(0);
        Device.waitFor(() -> true);
        effects.findViewHolderForAdapterPosition(EffectType.original.ordinal()).itemView.performClick();
        TwoClipEditor.click(editor, R.id.btn_done);
        assertTrue(editor.project.project.getEffects().items.get(0).isEmpty());
        Device.waitFor(() -> editor.player.getPlaybackState() == Player.STATE_READY);
        assertTrue(preview.isEmpty());

        // Two undos are needed: one for removing the filter and one for adding it.
        TwoClipEditor.click(editor, R.id.action_undo);
        TwoClipEditor.click(editor, R.id.action_undo);
        assertSame(before, editor.project.project.getEffects());
    }

    @Test
    public void clearingTheFiltersKeepsTheTuneAskedToBeKept() {
        // The tune is added, then all filters are cleared with TuneFilter named as the kind to
        // keep, so only the tune must remain.
        FilterChain chain = new FilterChain(false);
        TuneFilter tune = new TuneFilter(null);
        chain.setFilter(tune, false, null);
        chain.setFilter(null, true, TuneFilter.class);
        assertEquals(List.of(tune), chain.filters);
    }

    /**
     * The marker between the clips on the strip opens the transition into the second clip; the
     * preview plays it.
     */
    @Test
    public void transitionFromTheMarkerAndUndo() throws Exception {
        EditorActivity editor = TwoClipEditor.open();
        MediaData second = editor.project.getMediaAt(1);
        TimingConfig units = editor.timingConfig;
        // Converts 12000 ms to strip pixels: with durationMillis 1000 and priority 100 this would
        // scroll 1200 px, bringing the cut between the clips into view.
        editor.frameListView.scrollBy((int) (12_000 / units.durationMillis * units.priority), 0);
        Device.waitFor(() -> true);
        TwoClipEditor.draw(editor.frameListView);
        // Touches the strip at the first marker found; the panel that opens must target clip 1,
        // the clip the transition leads into.
        int marker = editor.frameListAdapterHolder.touchTargets.markerPositions.keySet().iterator().next();
        TwoClipEditor.drag(editor.frameListView, 10, marker);
        TransitionPanel panel = (TransitionPanel) editor.toolsPanel.activeTool;
        assertEquals(1, panel.clipIndex);

        RecyclerView types = editor.findViewById(R.id.transitions_rv);
        // The adapter has one item ahead of the transition types, hence the offset of 1.
        types.findViewHolderForAdapterPosition(1 + TransitionType.CUBE.ordinal()).itemView.performClick();
        TwoClipEditor.click(editor, R.id.btn_done);

        assertNull(editor.toolsPanel.activeTool);
        assertEquals("cube", second.getTransition().alias);
        assertEquals(1000, second.getTransition().duration);

        // Played across the cut, the preview's transition player (made by the GL thread, which
        // Robolectric doesn't run) goes from 0 to 1 over the transition's second, then ends.
        TransitionPlayer transitions = new TransitionPlayer(new GlRenderer());
        // Swapped in by hand because the GL thread that would normally create this player does not
        // run under Robolectric.
        editor.glView.renderer.frameSource = transitions;
        // Starts 500 ms before the 12000 ms cut and plays until 13200 ms, past the transition's
        // one second. The loop is capped at 1000 steps of 10 ms of main-looper time each.
        editor.playlist.seekTo(11_500);
        Device.waitFor(() -> editor.player.getPlaybackState() == Player.STATE_READY);
        editor.playlist.setPlaying(true);
        float first = -1, last = -1;
        for (int i = 0; i < 1000 && editor.playlist.getGlobalPosition() < 13_200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
            if (transitions.isTransitioning()) {
                // While transitioning, progress must never fall; the first value seen must be near
                // 0 and the last near 1.
                assertTrue(transitions.progress >= last);
                first = first < 0 ? transitions.progress : first;
                last = transitions.progress;
            }
        }
        editor.playlist.setPlaying(false);
        assertTrue("starts at " + first, first >= 0 && first < 0.1f);
        assertTrue("reaches " + last, last > 0.9f);
        // Once the transition has ended, progress reads -1.
        assertEquals(-1, transitions.progress, 0);

        TwoClipEditor.click(editor, R.id.action_undo);
        assertNull(second.getTransition());
    }
}
