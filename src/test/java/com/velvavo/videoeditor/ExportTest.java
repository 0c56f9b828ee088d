/*
 * Robolectric tests of the export path: the editor's save button opens the settings dialog, whose
 * positive button queues a VideoExporter in the EditHistory singleton's history and starts
 * SaveService and SaveStatusActivity; the first test then runs the service by hand so the queued
 * job reaches the Transcoder singleton. The static helpers hold shared state across tests:
 * holdTranscoder parks a blocking job on the transcoder, and emptyQueueWithAnEncoder seeds
 * ExportSettingsDialog.encoders. The @After calls releaseTranscoderAndEncoders so neither a parked
 * job nor a seeded encoder reaches the next test, and the @Before empties the history so peekFirst
 * sees only the job a test queued.
 */
package com.velvavo.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderOptions;
import com.velvavo.save.SaveService;
import com.velvavo.save.SaveStatusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.concurrent.CountDownLatch;

import app.editor.EditHistory;
import app.editor.ExportSettingsDialog;
import app.editor.FeatureFlags;
import app.editor.VideoExporter;
import testing.AppTest;
import testing.Device;
import testing.TwoClipEditor;

@RunWith(RobolectricTestRunner.class)
public class ExportTest extends AppTest {

    /**
     * Static so a held job outlives the helper call; null until holdTranscoder first runs, and
     * replaced on each call, so releaseTranscoder frees only the latest latch.
     */
    static CountDownLatch transcoderBusy;

    /**
     * Keeps the transcoder's one worker busy, so a job submitted now waits in its queue. On a device
     * the export check's cancel comes right after submission, long before a source is opened; here
     * the test clips are not real videos and would fail at once, before the cancel.
     */
    public static void holdTranscoder() {
        // A count of one means a single countDown lets the parked job finish.
        transcoderBusy = new CountDownLatch(1);
        TranscoderOptions busy = new TranscoderOptions();
        // The engine does no work and only waits, so the worker stays occupied until
        // releaseTranscoder counts down; it reads the static field when it runs.
        busy.engine = (options, progress) -> transcoderBusy.await();
        Transcoder.getInstance().transcode(busy);
    }

    public static void releaseTranscoder() {
        // Tests that never held the transcoder leave the field null; counting down a latch already
        // at zero has no effect.
        if (transcoderBusy != null) {
            transcoderBusy.countDown();
        }
    }

    /** An empty export queue, and the one encoder the settings dialog lists (Robolectric lists none). */
    public static void emptyQueueWithAnEncoder() {
        Device.grantStorage();
        // The history is a singleton, so a job left by another test would otherwise be the one
        // peekFirst returns.
        EditHistory.getInstance().history.clear();
        ExportSettingsDialog.encoders.clear();
        // Built through ExoPlayer's MediaCodecInfo factory because the dialog's list holds that
        // type, not the platform's.
        ExportSettingsDialog.encoders.add(MediaCodecInfo.newInstance("c2.android.avc.encoder", "video/avc",
                "video/avc", null, false, true, false, false, false));
    }

    public static void releaseTranscoderAndEncoders() {
        releaseTranscoder();
        ExportSettingsDialog.encoders.clear();
    }

    /** Whether the app logged this analytics event. */
    public static boolean logged(String event) {
        // Reads the messages Robolectric captured under the Analytics tag; the app's events only
        // count if logged there.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // The trailing space makes this a whole-name match: looking for "save" will not hit
            // "save_cancel ...", but a message that is the bare name with nothing after it is not
            // matched either.
            if (item.msg.startsWith(event + " ")) {
                return true;
            }
        }
        return false;
    }

    @Before
    public void emptyQueue() {
        // Without this, a job left in the singleton by an earlier test would be peeked as if this
        // test had queued it.
        EditHistory.getInstance().history.clear();
    }

    @After
    public void release() {
        // Editors are closed before the transcoder is released, so no editor is still open when
        // the parked job ends.
        EditorOpenTest.closeEditors();
        releaseTranscoderAndEncoders();
    }

    @Test
    public void exportFromAnEditorWithTwoClipsIsQueuedAndTheExportCheckCancelsIt() throws Exception {
        Device.grantStorage();
        // A later start of the install: its first start stored with_service.
        FeatureFlags.instance.withService = true;
        // Two clips of 4,000 and 6,000 ms, which the queued job must carry as a two-entry media
        // list.
        EditorActivity editor = EditorOpenTest.openEditor(EditorOpenTest.editorIntent("recents",
                EditorOpenTest.video("a.mp4", 4_000), EditorOpenTest.video("b.mp4", 6_000)));
        editor.findViewById(R.id.action_save).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.save_positive).performClick();

        // The dialog's positive button put the job first; the @Before emptied the history, so
        // nothing else is ahead of it.
        VideoExporter exporter = EditHistory.getInstance().history.peekFirst();
        assertEquals(2, exporter.mediaList.size());
        // With no size picked, the dialog's default gives 1280 in min and 720 in max.
        assertEquals(1280, exporter.outputSize.min);
        assertEquals(720, exporter.outputSize.max);
        // Robolectric only records the start; the intent is reused below to build and run the
        // service for real.
        Intent start = shadowOf(Device.app()).getNextStartedService();
        assertEquals(SaveService.class.getName(), start.getComponent().getClassName());
        assertEquals(SaveStatusActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // Must come before the service starts: the job then waits in the queue and the export
        // check's cancel reaches it before the fake clips could fail it.
        holdTranscoder();
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would
        // after the recorded start.
        SaveService service = Robolectric.buildService(SaveService.class, start).create().startCommand(0, 1).get();
        // currentJob goes back to null once the service has handled the cancelled job.
        Device.waitFor(() -> service.currentJob == null);
        // EditorUtils.isUnlocked() is false: the job was submitted, cancelled at once, its output
        // removed from the media store, and the service stopped with nothing left to do.
        assertTrue(logged("save_cancel"));
        assertFalse(logged("save_fail"));
        assertTrue(EditHistory.getInstance().history.isEmpty());
        // A cancelled job must leave no row behind on the primary external volume.
        try (Cursor saved = Device.app().getContentResolver().query(
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), null, null, null, null)) {
            assertEquals(0, saved.getCount());
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(service.mediaTask);
    }

    @Test
    public void theSizeChosenInTheSettingsIsTheOutputSize() throws Exception {
        Device.grantStorage();
        EditorActivity editor = EditorOpenTest.openEditor(EditorOpenTest.editorIntent("recents",
                EditorOpenTest.video("a.mp4", 4_000)));
        editor.findViewById(R.id.action_save).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        RecyclerView sizes = settings.findViewById(R.id.video_sizes);
        // Scrolling and then measuring and laying out is what binds position 5; before layout
        // findViewHolderForAdapterPosition returns null.
        sizes.scrollToPosition(5);
        sizes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        sizes.layout(0, 0, 1080, 400);
        // Entries: original, 1080p, 720p, 640p, 560p, 480p, ...
        sizes.findViewHolderForAdapterPosition(5).itemView.performClick();
        settings.findViewById(R.id.save_positive).performClick();

        VideoExporter exporter = EditHistory.getInstance().history.peekFirst();
        // Picking the 480p entry (position 5 in the list above) gives an output of 854 by 480,
        // while settings.resolution keeps the short side, 480.
        assertEquals(854, exporter.outputSize.min);
        assertEquals(480, exporter.outputSize.max);
        assertEquals(480, exporter.settings.resolution);
    }

    @Test
    public void theQualitySettingOffersTheBitRatesOfTheDevicesH264Encoder() throws Exception {
        Device.grantStorage();
        // Emptied so the dialog fills the list from the shadow codec list below rather than from
        // an earlier test's seed.
        ExportSettingsDialog.encoders.clear();
        // The device's H.264 decoder and encoder: only the encoder is offered.
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        // Registers two codecs with the same AVC format that differ only in the encoder flag,
        // first the decoder and then the encoder.
        for (boolean encoder : new boolean[]{false, true}) {
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                    .setName(encoder ? "c2.android.avc.encoder" : "c2.android.avc.decoder").setIsEncoder(encoder)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(avc).setIsEncoder(encoder).setProfileLevels(new CodecProfileLevel[0])
                            .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatSurface}).build()).build());
        }
        EditorActivity editor = EditorOpenTest.openEditor(EditorOpenTest.editorIntent("recents",
                EditorOpenTest.video("a.mp4", 4_000)));
        editor.findViewById(R.id.action_save).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        // The decoder was filtered out: the list holds exactly the one encoder.
        assertEquals("c2.android.avc.encoder", ExportSettingsDialog.encoders.get(0).name);
        assertEquals(1, ExportSettingsDialog.encoders.size());

        View quality = settings.findViewById(R.id.v_bit_rate_slider);
        // The label is read after the drag and before saving, so it can be compared with the bit
        // rate the queued job stores.
        TwoClipEditor.drag(quality, quality.getHeight() / 2f, quality.getWidth() / 2f, quality.getWidth() * 0.75f);
        String label = ((TextView) settings.findViewById(R.id.v_bit_rate)).getText().toString();
        settings.findViewById(R.id.save_positive).performClick();
        long bitRate = EditHistory.getInstance().history.peekFirst().settings.bitRate;
        assertTrue(label, bitRate > 0);
        // The label shows bits per second in megabits with two decimals, e.g. 2,500,000 becomes
        // "2.50 Mbps".
        assertEquals(String.format("%.2f Mbps", bitRate / 1_000_000f), label);
    }
}
