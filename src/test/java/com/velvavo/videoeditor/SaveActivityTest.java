package com.velvavo.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.velvavo.save.SaveStatusActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.editor.EditHistory;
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
        ExportTest.releaseTranscoderAndEncoders();
        SaveFragment.jobs.clear();
    }

    @Test
    public void theInProcessSaveIsCancelledByTheExportCheckAndOffersRetry() throws Exception {
        EditHistory.getInstance().history.add(SaveStatusActivityTest.twoClipExport());
        ExportTest.holdTranscoder();
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class).setup().get();
        SaveFragment screen = activity.saveFragment;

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
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertTrue(SaveFragment.jobs.isEmpty());
    }
}
