/*
 * Drives the save screen under Robolectric in two cases: an editor holding two clips saves with
 * the service turned off, and the screen opens with nothing queued. SaveFragment.jobs is a static
 * list shared by every test in the process, so setUp and tearDown both clear it. This keeps each
 * test's job count its own. tearDown also closes the editors the test opened and releases the
 * transcoder and encoders that the ExportTest helpers set up.
 */
package com.velvavo.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.editor.EditHistory;
import app.editor.FeatureFlags;
import app.editor.SaveFragment;
import testing.AppTest;
import testing.Device;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest extends AppTest {

    @Before
    public void setUp() {
        ExportTest.emptyQueueWithAnEncoder();
        SaveFragment.jobs.clear();
    }

    @After
    public void tearDown() {
        EditorOpenTest.closeEditors();
        ExportTest.releaseTranscoderAndEncoders();
        SaveFragment.jobs.clear();
    }

    @Test
    public void withoutTheServiceTheEditorSavesInProcessAndTheExportCheckCancelsItAndOffersRetry() throws Exception {
        // The flag is set before the editor opens; the assertion on getNextStartedService below
        // checks that no service was started for the save.
        FeatureFlags.instance.withService = false;
        EditorActivity editor = EditorOpenTest.openEditor(EditorOpenTest.editorIntent("recents",
                EditorOpenTest.video("a.mp4", 4_000), EditorOpenTest.video("b.mp4", 6_000)));
        editor.findViewById(R.id.action_save).performClick();
        // The save action opens a dialog, and its positive button starts SaveActivity. That intent
        // is then read back as the editor's next started activity and reused to build the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_positive).performClick();
        Intent save = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        assertNull(shadowOf(Device.app()).getNextStartedService());

        // The transcoder is held before the activity is built, because setup() runs SaveActivity
        // through its lifecycle straight away.
        ExportTest.holdTranscoder();
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, save).setup().get();
        SaveFragment screen = activity.saveFragment;

        // Device.waitFor runs the main looper until the retry button shows, failing after 10 s.
        Device.waitFor(() -> screen.retryButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.cancelButton.getVisibility());
        assertEquals(View.VISIBLE, screen.reportButton.getVisibility());
        // The cancelled job is gone; its retry waits, queued as failed, for the retry button.
        assertEquals(1, SaveFragment.jobs.size());
        assertTrue(SaveFragment.jobs.get(0).failed);
        assertTrue(EditHistory.getInstance().history.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withNothingQueuedTheScreenCloses() {
        // No intent and no queued jobs: the screen finishes itself during setup and queues
        // nothing.
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertTrue(SaveFragment.jobs.isEmpty());
    }
}
