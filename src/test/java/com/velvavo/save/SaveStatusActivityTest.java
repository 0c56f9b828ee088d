/*
 * Checks the save flow between SaveStatusActivity and SaveService. The screen binds to a running
 * service, and the service runs queued exports through the transcoder as SaveJobs. The screen
 * switches between progress, failure with retry and report, and a saved state with a share list,
 * from what the job reports. Here the export check cancels each started job, so tests either
 * expect that cancel or run a job by hand to its end. setUp empties the queue with an encoder
 * ready, and tearDown releases the transcoder and encoders.
 */
package com.velvavo.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.velvavo.project.MediaData;
import com.velvavo.transcoder.CropParams;
import com.velvavo.transcoder.TrimParams;
import com.velvavo.videoeditor.ExportTest;
import com.velvavo.videoeditor.MainActivity;
import com.velvavo.videoeditor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.editor.EditHistory;
import app.transcode.TrackTimeoutException;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.engine.TrackType;
import app.editor.ExportSettingsDialog;
import app.editor.ShareTargets;
import app.editor.StorageUtils;
import app.editor.VideoExporter;
import audio.format.range.MinMaxPair;
import testing.AppTest;
import testing.Device;

@RunWith(RobolectricTestRunner.class)
public class SaveStatusActivityTest extends AppTest {

    /**
     * The service instance, created again by each openScreen call; tests drive its jobs directly.
     */
    ServiceController<SaveService> service;

    /** An export of two clips as the editor queues it, with the dialog's default settings. */
    public static VideoExporter twoClipExport() throws Exception {
        // Each clip is a small media file on the device, 5000 ms long, trimmed to all of it and
        // sized 1280 × 720.
        List<MediaData> clips = new ArrayList<>();
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            MediaData media = new MediaData(Uri.fromFile(Device.mediaFile(name, 1024)).toString(), 5_000,
                    new TrimParams(0, 5_000), new CropParams());
            media.setWidth(1280);
            media.setHeight(720);
            clips.add(media);
        }
        // Built with the export dialog's default settings.
        return new VideoExporter(clips, null, null, new MinMaxPair(1280, 720), 30, -1,
                new ExportSettingsDialog.ExportSettings().build());
    }

    /** The status screen, bound to the save service that is already running. */
    SaveStatusActivity openScreen(Intent intent) {
        // The service is created but not started. Registering its binder makes the activity's
        // bindService reach this instance.
        service = Robolectric.buildService(SaveService.class).create();
        Intent bind = new Intent(Device.app(), SaveService.class);
        shadowOf(Device.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Device.app(), SaveService.class), service.get().onBind(bind));
        // setup() runs the activity through create, start and resume.
        SaveStatusActivity screen = Robolectric.buildActivity(SaveStatusActivity.class, intent).setup().get();
        // Binding completes asynchronously, so the screen is returned only once it holds the
        // service.
        Device.waitFor(() -> screen.saveService != null);
        return screen;
    }

    @Before
    public void setUp() {
        ExportTest.emptyQueueWithAnEncoder();
    }

    @After
    public void tearDown() {
        ExportTest.releaseTranscoderAndEncoders();
    }

    @Test
    public void aCancelledSaveShowsRetryAndReportAndRetryQueuesItAgain() throws Exception {
        SaveStatusActivity screen = openScreen(new Intent(Device.app(), SaveStatusActivity.class));
        assertEquals(View.VISIBLE, screen.cancelButton.getVisibility());

        // The export is queued in the shared edit history before the service is started with start
        // id 2.
        EditHistory.getInstance().history.add(twoClipExport());
        ExportTest.holdTranscoder();
        StorageUtils.startSaveService(screen);
        service.startCommand(0, 2);
        // The export check cancels the job: the screen turns to its failure state.
        Device.waitFor(() -> screen.retryButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.cancelButton.getVisibility());
        assertEquals(View.VISIBLE, screen.reportButton.getVisibility());
        assertNotNull(screen.failedResult);

        screen.retryButton.performClick();
        // The retry (output size refitted to the encoder) is queued first and started at once; the
        // check cancels it too, and the screen offers retry again.
        assertNull(screen.failedResult);
        assertEquals(View.VISIBLE, screen.cancelButton.getVisibility());
        Device.waitFor(() -> screen.retryButton.getVisibility() == View.VISIBLE);
        // The retried job carries the tag "whr".
        assertEquals("whr", screen.failedResult.task.state.tag);
        // The queue is left empty and the service has no current job.
        assertTrue(EditHistory.getInstance().history.isEmpty());
        assertNull(service.get().currentJob);
    }

    @Test
    public void pastTheExportCheckTheServicesJobSavesBothClipsAndTheScreenShowsTheSavedVideo() throws Exception {
        SaveStatusActivity screen = openScreen(new Intent(Device.app(), SaveStatusActivity.class));
        SaveService saver = service.get();
        VideoExporter export = twoClipExport();
        // What the device's extractor reads from each clip: a video track of 5 s.
        byte[][] samples = {"frames of the first clip".getBytes(), "frames of the second clip".getBytes()};
        for (int i = 0; i < 2; i++) {
            MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1280, 720);
            video.setLong(MediaFormat.KEY_DURATION, 5_000_000);
            // Each track is registered under its clip's file path, so the extractor finds a 5 s
            // AVC track carrying that clip's bytes.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(
                    Uri.parse(export.mediaList.get(i).getMediaUri()).getPath()), video, samples[i]);
        }
        // The job SaveService.startNextJob submits, run to its end: past EditorUtils.isUnlocked(),
        // whose answer (false) cancels it on the device.
        SaveService.SaveJob job = saver.new SaveJob();
        // export builds the job's transcoder callback; setting currentJob and pendingTask here
        // stands in for the service's own start.
        job.callback = export.export(Device.app(), job);
        saver.currentJob = job;
        job.pendingTask = Transcoder.getInstance().transcode(job.callback);
        // Waits until the screen has taken the finished job as its last task.
        Device.waitFor(() -> screen.lastTask == job);

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        try (InputStream in = Device.app().getContentResolver().openInputStream(job.uri)) {
            // The output is read back through the content resolver from the job's uri.
            in.transferTo(file);
        }
        // The saved data is the two clips' samples in order, the first clip then the second.
        assertEquals(new String(samples[0]) + new String(samples[1]), file.toString());
        try (Cursor entry = Device.app().getContentResolver().query(job.uri, null, null, null, null)) {
            assertTrue(entry.moveToFirst());
            // The media store row for the output is typed video/mp4.
            assertEquals("video/mp4", entry.getString(entry.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.share_apps_list).getVisibility());
        assertEquals(View.GONE, screen.cancelButton.getVisibility());
        assertEquals(View.GONE, screen.retryButton.getVisibility());
        // The finished job is cleared from the service.
        assertNull(saver.currentJob);
    }

    @Test
    public void reportOpensTheFeedbackMailAndHomeClearsTheTask() throws Exception {
        SaveStatusActivity screen = openScreen(new Intent(Device.app(), SaveStatusActivity.class));
        // Report starts a chooser that wraps a send intent.
        screen.reportButton.performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        screen.findViewById(R.id.home_btn).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home opens MainActivity with CLEAR_TASK set, clearing the screen's task.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aSavedVideoIsOfferedForSharingThroughTheChooser() throws Exception {
        // The saved notice opens the screen with the video the service wrote into the media store.
        Uri saved = VideoExporter.insertVideoUri(Device.app(), "saved.mp4");
        Intent fromNotice = new Intent(Device.app(), SaveStatusActivity.class).putExtra("saved_uri", saved.toString());
        SaveStatusActivity screen = openScreen(fromNotice);
        // Idles the main looper for 500 ms so the work posted while opening the screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        RecyclerView apps = screen.findViewById(R.id.share_apps_list);
        assertEquals(View.VISIBLE, apps.getVisibility());
        assertEquals(View.VISIBLE, screen.reportButton.getVisibility());
        // Measure and layout at 1080 × 200 make the list create its item views, so one of them can
        // be clicked.
        apps.measure(0, 0);
        apps.layout(0, 0, 1080, 200);
        // The first entry is "other": the system chooser, reporting the picked app to the receiver.
        apps.getChildAt(0).findViewById(R.id.social_icon).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent carries the saved video as its stream.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The chooser reports the app the user picked through the sender it was given.
        String pkg = ShareTargets.getPackageNames(screen).get(1);
        IntentSender report = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        report.sendIntent(Device.app(), 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName(pkg, pkg + ".Share")), null, null);
        // After the report, that package moves to the front of the list.
        Device.waitFor(() -> pkg.equals(ShareTargets.getPackageNames(screen).get(0)));
    }

    @Test
    public void aFailedSaveIsRetriedByTheServiceWhenTheFaultIsKnownElseTheScreenOffersRetry() throws Exception {
        SaveStatusActivity screen = openScreen(new Intent(Device.app(), SaveStatusActivity.class));
        SaveService saver = service.get();
        ExportTest.holdTranscoder();

        // A track that timed out: the service queues a retry with longer timeouts first and starts
        // it (the export check then cancels it); the screen is not told.
        SaveService.SaveJob timedOut = saver.new SaveJob();
        timedOut.callback = twoClipExport().export(Device.app(), timedOut);
        // A 10000 ms video timeout leads to a retry tagged enc_timeout with a 15000 ms video
        // limit, 1.5 times as long.
        timedOut.onTranscodeFailed(new TrackTimeoutException(TrackType.VIDEO, 10_000));
        assertEquals("enc_timeout", saver.currentJob.state.tag);
        assertEquals(15_000, saver.currentJob.state.audioRange.values.get(TrackType.VIDEO)[0]);
        // The retry was started at once, and the export check has already cancelled its task.
        assertTrue(saver.currentJob.pendingTask.isCancelled());
        // The screen gets no failed result, since the service handled this fault itself.
        assertNull(screen.failedResult);
        // Waits for the cancelled retry to end and clear currentJob.
        Device.waitFor(() -> saver.currentJob == null);

        // Any other fault goes to the screen, which offers retry and report.
        SaveService.SaveJob broken = saver.new SaveJob();
        broken.callback = twoClipExport().export(Device.app(), broken);
        // Any other exception reaches the screen, which shows retry and report and hides cancel.
        broken.onTranscodeFailed(new IllegalStateException("broken source"));
        assertEquals(View.VISIBLE, screen.retryButton.getVisibility());
        assertEquals(View.VISIBLE, screen.reportButton.getVisibility());
        assertEquals(View.GONE, screen.cancelButton.getVisibility());
    }

    @Test
    public void whenTheScreenLeavesDuringASaveTheServiceShowsItsProgressNotificationUntilTheQueueIsDone() throws Exception {
        openScreen(new Intent(Device.app(), SaveStatusActivity.class));
        SaveService saver = service.get();
        EditHistory.getInstance().history.add(twoClipExport());
        ExportTest.holdTranscoder();
        // Start id 3 begins the queued export.
        saver.onStartCommand(new Intent(Device.app(), SaveService.class), 0, 3);
        assertNotNull(saver.currentJob);

        // With the screen unbound mid-save, the service goes into the foreground under
        // notification 100, titled "Saving...".
        saver.onUnbind(new Intent(Device.app(), SaveService.class));
        assertEquals(100, shadowOf(saver).getLastForegroundNotificationId());
        assertEquals("Saving...", shadowOf(saver).getLastForegroundNotification()
                .extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
        assertTrue(saver.inForeground);

        // The export check's cancel ends the only job: the notification goes and the service stops.
        Device.waitFor(() -> saver.currentJob == null);
        // With the queue done, the service leaves the foreground and stops itself.
        assertTrue(shadowOf(saver).isForegroundStopped());
        assertTrue(shadowOf(saver).isStoppedBySelf());
    }

    @Test
    public void theScreenShowsTheProgressTheJobReportsInWholePercent() throws Exception {
        SaveStatusActivity screen = openScreen(new Intent(Device.app(), SaveStatusActivity.class));
        SaveService.SaveJob job = service.get().new SaveJob();
        job.callback = twoClipExport().export(Device.app(), job);
        // As the transcoder reports it (here the export check cancels every job before it runs).
        job.onTranscodeProgress(0.427);
        // 0.427 shows as 42, the whole percent cut down rather than rounded.
        assertEquals("42 %", screen.progressText.getText().toString());
        assertEquals(42f, screen.progressBar.getProgress(), 0f);
        // The size line shows the export's 1280 × 720 output.
        assertEquals("1280x720", ((android.widget.TextView) screen.findViewById(R.id.v_size)).getText().toString());
        assertEquals(View.VISIBLE, screen.cancelButton.getVisibility());
    }
}
