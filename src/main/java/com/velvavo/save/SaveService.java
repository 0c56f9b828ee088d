/*
 * Runs video exports one after another as an Android service. startNextJob takes the head of
 * EditHistory.history, asks that VideoExporter for TranscoderOptions wired to a new SaveJob, and
 * hands them to Transcoder. Each SaveJob end callback (completed, failed or cancelled) calls
 * startNextJob again, so the queue drains until it is empty and the service stops itself. Whether
 * progress shows as a foreground notification depends on bindCount and on the foreground flag fed
 * by ForegroundTracker, while a bound client sees progress and results through mediaTask. Known
 * failures can push a retry exporter onto the front of the queue.
 */
package com.velvavo.save;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.ForegroundTracker;
import app.editor.AppHolder;
import app.editor.BaseTranscodeTask;
import app.editor.EditHistory;
import app.editor.Analytics;
import app.editor.StorageUtils;
import app.editor.SaveFragment;
import app.editor.VideoExporter;
import save.feedback.ErrorReporter;
import save.feedback.FeedbackListener;
import save.feedback.StuckStateException;
import com.velvavo.project.AudioData;
import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;
import render.transition.TransitionSet;
import app.editor.overlay.EditorUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderException;
import com.otaliastudios.transcoder.TranscoderOptions;
import com.otaliastudios.transcoder.engine.TrackType;
import com.otaliastudios.transcoder.internal.SourceFormatMissingException;
import app.encoder.CodecList;
import app.encoder.error.FileSizeException;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import java.util.concurrent.Future;

public class SaveService extends Service {

    public static final String TAG = SaveService.class.getName();
    /**
     * Main-thread handler, used to delay the failure report when no listener is attached.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Listener of a bound client; SaveJob sends it progress, saved and error calls. Cleared in
     * onDestroy.
     */
    public FeedbackListener mediaTask;
    /**
     * Number of bound clients; while it is above zero, stopForegroundIfNeeded removes the
     * foreground notification and startForegroundIfNeeded shows one only if foreground is true.
     */
    public int bindCount;
    public NotificationManager notificationManager;
    /**
     * True after startForeground succeeded; progress notifications are posted only while it is
     * set.
     */
    public boolean inForeground;
    /**
     * Last state from progressListener: true when ForegroundTracker reported state 1.
     */
    public boolean foreground;
    public Notification.Builder notificationBuilder;
    public NotificationCompat.Builder foregroundBuilder;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind hands out a new LocalBinder, and every one of them returns this same service.
        bindCount++;
        stopForegroundIfNeeded();
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bindCount--;
        startForegroundIfNeeded();
        // Returning true makes the system call onRebind, not onBind, when clients bind again, so
        // the count is kept there as well.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        bindCount++;
        stopForegroundIfNeeded();
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Registered here and removed in onDestroy, so the listener lives only as long as the
        // service.
        ForegroundTracker.getInstance().listeners.add(progressListener);
        // Starts work at once; onStartCommand only starts a job when none is running.
        startNextJob();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (currentJob == null) {
            startNextJob();
        }
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ForegroundTracker.getInstance().listeners.remove(progressListener);
        // Cleared so that later SaveJob callbacks find no listener and skip their client calls.
        mediaTask = null;
    }

    /**
     * Builder used below API level S, made once and reused, so the setProgress value from
     * onTranscodeProgress stays on it for later builds.
     */
    public final NotificationCompat.Builder getForegroundNotification() {
        if (foregroundBuilder == null) {
            PendingIntent intent = SaveNotifications.activityIntent(this, SaveStatusActivity.class, null);
            foregroundBuilder = new NotificationCompat.Builder(this,
                    SaveNotifications.channelId(this, 100));
            foregroundBuilder.setSmallIcon(R.drawable.ic_video_camera);
            foregroundBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            foregroundBuilder.setAutoCancel(false);
            foregroundBuilder.setOngoing(true);
            // Also sets FLAG_SHOW_LIGHTS.
            foregroundBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
            foregroundBuilder.setContentIntent(intent);
            foregroundBuilder.setContentTitle("Saving...");
            foregroundBuilder.setCategory(Notification.CATEGORY_PROGRESS);
            foregroundBuilder.setStyle(new NotificationCompat.BigTextStyle());
        }
        return foregroundBuilder;
    }

    /**
     * Builder used from API level S on; FOREGROUND_SERVICE_IMMEDIATE asks the system to show the
     * notification at once instead of deferring it. It is cached the same way as the older
     * builder.
     */
    public final Notification.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            PendingIntent intent = SaveNotifications.
                    activityIntent(this, SaveStatusActivity.class, null);
            String channelID = SaveNotifications.
                    channelId(this, 100);
            notificationBuilder = new Notification.Builder(this,
                    channelID)
                    .setForegroundServiceBehavior(Notification.
                            FOREGROUND_SERVICE_IMMEDIATE)
                    .setSmallIcon(R.drawable.ic_video_camera)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setContentIntent(intent)
                    .setContentTitle("Saving...")
                    .setCategory(Notification.CATEGORY_PROGRESS)
                    .setStyle(new Notification.BigTextStyle());
        }
        return notificationBuilder;
    }

    /**
     * Both branches build from the cached builders, so the progress last set on them is included.
     */
    public final Notification buildForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return getNotificationBuilder().build();
        } else {
            return getForegroundNotification().build();
        }
    }

    public ForegroundTracker.StateListener progressListener =
            new ForegroundTracker.StateListener() {
                @Override
                public void onStateChanged(int state) {
                    // Only state 1 counts as foreground; the early return ignores a repeat of the
                    // current state.
                    boolean foreground = state == 1;
                    if (SaveService.this.foreground == foreground) {
                        return;
                    }
                    SaveService.this.foreground = foreground;
                    if (foreground) {
                        startForegroundIfNeeded();
                    } else {
                        stopForegroundIfNeeded();
                    }
                }
            };

    public SaveJob currentJob;

    /**
     * Clears currentJob first, so onStartCommand can start new work while nothing is running.
     */
    public void startNextJob() {
        this.currentJob = null;
        EditHistory editHistory = EditHistory.getInstance();
        // pollFirst removes the exporter, so each entry is taken once; null means the queue is
        // empty.
        VideoExporter state = editHistory.history.pollFirst();
        if (state != null) {
            SaveJob task = new SaveJob();
            TranscoderOptions callback =
                    state.export(
                            getApplicationContext(),
                            task);
            // Logged before the null check, so exports that produce no options are logged too.
            Analytics.logEventWithItemName("save_params_2", state.describe());

            if (state.hasImage) {
                Analytics.logEvent("video_make");
            }

            // Null options skip this entry and recurse to the next one, one call level per skipped
            // entry.
            if (callback != null) {
                if (state.mediaList.size() > 1) {
                    Analytics.logEvent("multiple_inputs");
                }

                AppHolder.register(callback);
                Future<Void> pendingTask =
                        Transcoder.getInstance().transcode(callback);

                // SaveJob keeps the options and the future; its callbacks read callback.codecList.
                task.callback = callback;

                task.pendingTask = pendingTask;
                // When EditorUtils.isUnlocked() is false the transcode is cancelled right after it
                // starts, but the job is still stored as currentJob below.
                if (!EditorUtils.isUnlocked()) {
                    pendingTask.cancel(true);
                }
                this.currentJob = task;
            } else {
                startNextJob();
            }
        } else {
            // With the queue empty, any foreground notification is removed and the service ends.
            stopForeground(true);
            stopSelf();
        }
    }

    public final void startForegroundIfNeeded() {
        // Shown when no client is bound or the foreground flag is set, and only while a job is
        // running.
        boolean show = bindCount == 0 || foreground;
        if (show && currentJob != null) {
            // Resetting to -1 lets the next progress callback pass the percentage > lastPercent
            // check even at 0%, so the new notification gets its bar at once.
            currentJob.lastPercent = -1;// show notification with progress
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From API level S on, startForeground can throw
                // ForegroundServiceStartNotAllowedException; it is caught here and recorded.
                try {
                    startForeground(100,
                            buildForegroundNotification());
                    inForeground = true;
                } catch (ForegroundServiceStartNotAllowedException e) {
                    // The recorded copy adds seconds since the epoch, the inForeground value from
                    // before this attempt and the tracker's state log, and it keeps the original
                    // stack trace.
                    StringBuilder builder = new StringBuilder();
                    builder.append("T: ");
                    builder.append(System.currentTimeMillis() / 1000L);
                    builder.append(", Already in FG ");
                    builder.append(inForeground);
                    builder.append(" Monitor(");
                    builder.append(
                            ForegroundTracker.getInstance().stateLog
                    );
                    builder.append(")");

                    String message = builder.toString();
                    ForegroundServiceStartNotAllowedException ce =
                            new ForegroundServiceStartNotAllowedException(message);
                    ce.setStackTrace(e.getStackTrace());
                    FirebaseCrashlytics.getInstance().recordException(ce);
                    // Keeps onTranscodeProgress from posting progress notifications.
                    inForeground = false;
                }
            } else {
                startForeground(100,
                        buildForegroundNotification());
                inForeground = true;
            }
        }
    }

    public final void stopForegroundIfNeeded() {
        // Only acts while a client is bound; an unbound service keeps its notification whatever
        // the tracker reports.
        if (bindCount > 0) {
            stopForeground(true);
            inForeground = false;
            if (currentJob != null) {
                // Forces the next progress callback to pass the percentage check again.
                currentJob.lastPercent = -1;
            }
        }
    }

    public class LocalBinder extends Binder {
        public SaveService getService() {
            return SaveService.this;
        }
    }


    /**
     * Listener for one export. It reports to the notification, mediaTask, analytics and the crash
     * reporter, and each of its end callbacks hands over to startNextJob.
     */
    public class SaveJob extends BaseTranscodeTask {

        /**
         * Set on cancel and read by the report in onTranscodeInfo.
         */
        public boolean cancelled;
        /**
         * Highest percent already reported; -1 means none yet, so 0% still counts as new.
         */
        public int lastPercent = -1;
        /**
         * Set by onTranscodeFailed and read by onTranscodeInfo.
         */
        public Throwable failure;

        @Override
        public void onTranscodeCanceled() {
            cancelled = true;

            String caller = null;
            boolean isStuckFailure = false;
            // The diagnostics run only when both an exporter and options are present.
            if (state != null && callback != null) {
                StringBuilder builder = new StringBuilder();
                // caller becomes the codec description, or "EM" when there is no source or
                // describe throws, in which case the exception is recorded.
                CodecList.Describer source =
                        callback.codecList.nameSource;
                if (source != null) {
                    try {
                        builder.append(source.describe());
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        builder.append("EM");
                    }
                } else {
                    builder.append("EM");
                }
                caller = builder.toString();
                // A stuck failure is a description that holds both the "V-T" and "A-F" markers.
                isStuckFailure = caller.contains("V-T")
                        && caller.contains("A-F");
                builder.append(state.timelineSignature());

                // The payload starts with the whole percent, so progress 0.42 gives "42" followed
                // by the description and the timeline signature.
                Analytics.logEventWithItemName("save_cancel",
                        (int) (progress * 100) + builder.toString());

                if (isStuckFailure) {
                    Analytics.logEventWithItemName("audio_stuck",
                            callback.codecList.defaultName);
                    // findAudioAt resolves the description to an audio item; a toast with its
                    // display name is shown only when one is found.
                    AudioData data = state.findAudioAt(caller);
                    if (data != null) {
                        Toast.makeText(App.application, App.application.getString(R.string.
                                gen_failed)
                                + " " + data.getDisplayName(), Toast.LENGTH_LONG).show();
                    }
                }
                builder.toString();
            }

            // The partial output at uri is deleted whether or not the diagnostics ran.
            StorageUtils.deleteUri(uri, App.application);

            if (!finished) {
                Analytics.logEvent("retry_show_cfg");
            }

            // The client gets a StuckStateException only for a stuck failure, and otherwise a
            // reporter with no throwable.
            if (SaveService.this.mediaTask != null) {
                ErrorReporter reporter = new ErrorReporter(isStuckFailure ?
                        new StuckStateException() : null, this);

                SaveService.this.mediaTask.onErrorDismissed(reporter);
            }

            startNextJob();
        }

        @Override
        public void onTranscodeProgress(double progress) {
            this.progress = progress;

            // For example, progress 0.457 gives 45; further fractions within the same whole
            // percent are skipped by the check below.
            int percentage = (int) (progress * 100);

            if (percentage > lastPercent) {

                lastPercent = percentage;

                // Same rule as startForegroundIfNeeded, plus inForeground, so a refused foreground
                // start posts nothing.
                boolean show = bindCount == 0 || foreground;

                if (show && inForeground) {
                    Notification notification;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        notification = getNotificationBuilder()
                                .setProgress(100, percentage, false)
                                .build();
                    } else {
                        NotificationCompat.Builder builder = getForegroundNotification();
                        builder.setProgress(100, percentage, false);
                        notification = builder.build();
                    }

                    // Reposts under id 100, the id startForeground used, so the ongoing
                    // notification is updated in place.
                    notificationManager.notify(
                            100,
                            notification);
                }

                if (SaveService.this.mediaTask != null) {
                    // The client gets each new percent whether or not a notification was posted.
                    SaveService.this.mediaTask.onEncodeFailure(percentage, this);
                }
            }
        }

        @Override
        public void onTranscodeCompleted(int size) {
            Toast.makeText(App.application, R.string.gen_successfully_saved, Toast.LENGTH_SHORT).show();
            Analytics.logEventWithItemName("save_done",
                    StorageUtils.describeUriState(uri));

            // Setting prepared also stops onTranscodeInfo from reporting a later "progress" event.
            prepared = true;
            progress = 100;

            // Lets the media scanner index the saved file as video/mp4.
            StorageUtils.scanMedia(uri, "video/mp4");

            CodecList selectionTool = callback.codecList;
            // When the failed set is as large as the video codec list, the crash reporter gets a
            // codec report stating that the system selected the codec.
            if (selectionTool.failedCodecs.size()
                    == selectionTool
                    .getVideoCodecs().size()) {
                FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(
                        "Codec was selected by system: \n" +
                                SaveFragment.codecReport(callback,
                                        false,
                                        "NEW ")));
            }
            VideoExporter state2 = state;

            // Logs the exporter's tag as retry_suc when it has one.
            if (state2 != null &&
                    !TextUtils.isEmpty(state2.tag)) {
                Analytics.logEventWithItemName("retry_suc", state.tag);
            }

            if (state2 != null) {
                TransitionSet overlay = state2.overlay;
                if (overlay != null) {
                    // With overlays set up but none active and exactly one track, a report with
                    // the track duration divided by 1000 and the overlay status is recorded;
                    // errors while building it are ignored.
                    if (!overlay.anyActive() && state.tracks.size() == 1) {
                        try {
                            String message =
                                    "No overlays were drawn: " +
                                            (state.tracks.get(0).getDuration() / 1000) +
                                            " " + state.overlay.collectStatus();
                            FirebaseCrashlytics
                                    .getInstance()
                                    .recordException(new IllegalStateException(message));
                        } catch (Exception ignored) {
                        }
                    }
                    // Overlays are reset and state is cleared only when the exporter had an
                    // overlay set.
                    state.overlay.resetAll();
                    state = null;
                }

            }

            if (SaveService.this.mediaTask != null) {
                SaveService.this.mediaTask.onFileSaved(uri);
            }

            Context applicationContext = getApplicationContext();
            Bundle bundle = new Bundle(1);
            // The saved uri goes into the intent extras under "saved_uri".
            bundle.putString("saved_uri", uri.toString());
            PendingIntent intent = SaveNotifications.activityIntent(applicationContext, SaveStatusActivity.class, bundle);
            // Uses its own id 101 and auto-cancel, so it is not removed along with the id-100
            // notification and goes away when tapped.
            NotificationCompat.Builder savedBuilder = new NotificationCompat.Builder(applicationContext,
                    SaveNotifications.channelId(applicationContext, 101));
            savedBuilder.setSmallIcon(R.drawable.ic_video_camera);
            savedBuilder.setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary));
            savedBuilder.setAutoCancel(true);
            // Also sets FLAG_SHOW_LIGHTS.
            savedBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
            savedBuilder.setContentIntent(intent);
            savedBuilder.setStyle(new NotificationCompat.BigTextStyle());
            savedBuilder.setContentTitle(applicationContext.getString(R.string.gen_successfully_saved));
            notificationManager.notify(101, savedBuilder.build());
            startNextJob();
        }

        @Override
        public void onTranscodeFailed(Throwable e) {
            // Kept for the report in onTranscodeInfo.
            this.failure = e;

            Analytics.logEvent("save_fail");

            // The partial output is removed before any retry is queued.
            StorageUtils.
                    deleteUri(uri, App.application);

            String sig = null;
            boolean arLimit = false;
            if (state != null) {
                if (state.hasImage) {
                    Analytics.logEvent("video_make_fail");
                }
                // callback is dereferenced here whenever state is set.
                CodecList selectionTool = callback.codecList;
                // True only when the selection differs from AppHolder.helper and the stack trace
                // shows an encoder failure. It is then narrowed to the case where fewer than two
                // video codecs are left outside failedBest.
                arLimit = selectionTool.getComparator() != AppHolder.helper
                        && CodecList.isEncoderFailure(e.getStackTrace());
                Collection<String> failedBest =
                        selectionTool.failedCodecs;
                if (arLimit) {

                    List<MediaCodecInfo> allVideo = selectionTool.getVideoCodecs();

                    Collection<MediaCodecInfo> leftOver = CodecList.withoutFailed(allVideo, failedBest);

                    // For example, 3 video codecs with 2 in failedBest leave 1, so arLimit stays
                    // true and sig becomes "NO SOFT RETRY! Invalids:[c1,c2,]", with a comma after
                    // each name.
                    arLimit = leftOver.size() < 2;

                    StringBuilder builder = new StringBuilder();
                    if (arLimit) {
                        builder.append("NO SOFT RETRY! Invalids:");
                        Iterator<String> iterator = failedBest.iterator();
                        StringBuilder list = new StringBuilder("[");
                        while (iterator.hasNext()) {
                            list.append(iterator.next());
                            list.append(",");
                        }
                        builder.append(list.append("]").toString());
                        sig = builder.toString();
                    }


                }
            }

            // Built from the original throwable, before a TranscoderException is unwrapped below.
            ErrorReporter reporter = new ErrorReporter(e, this);

            // The report below uses the cause of a TranscoderException, while reporter keeps the
            // wrapper.
            if (e instanceof TranscoderException) {
                e = e.getCause();
            }

            Throwable report;
            if (callback != null) {
                String errorMessage = sig;

                if (e instanceof MediaCodec.CodecException) {
                    String codecName = ((MediaCodec.CodecException) e)
                            .getDiagnosticInfo();
                    errorMessage = codecName + " , " + sig;
                }
                // The wrapper carries the failure text, sig or the codec diagnostic info, the
                // progress and a codec report; its stack trace is copied from e so the record
                // points at the failure site.
                report = new RuntimeException(
                        "Failed to save: " + e.toString()
                                + "\n" + errorMessage
                                + " Progress:"
                                + progress
                                + " jobs:N "
                                + SaveFragment.codecReport(callback,
                                true,
                                "NEW "), e);
                report.setStackTrace(e.getStackTrace());
            } else {
                report = e;
            }

            FirebaseCrashlytics.getInstance().recordException(report);

            // A known error may yield a retry exporter; it goes to the front of the queue so
            // startNextJob runs it next, and this method returns without a toast or a client
            // report.
            if (reporter.isKnownError) {
                VideoExporter exporter = reporter.createReport(true);
                if (exporter != null) {
                    Analytics.logEventWithItemName("retry_try", exporter.tag);

                    EditHistory.getInstance().history.addFirst(exporter);
                    startNextJob();
                    return;
                }
            }

            // The toast is shown only when no retry was queued.
            mapError(e);

            // With no listener attached, the report waits 600 ms on the main thread and is
            // delivered if a listener was attached in the meantime; the next job starts only after
            // that delay.
            if (SaveService.this.mediaTask == null) {
                SaveService.this.handler.
                        postDelayed(() -> {
                            if (SaveService.this.mediaTask != null) {
                                SaveService
                                        .this
                                        .mediaTask
                                        .onErrorReported(reporter);
                            }
                            startNextJob();
                        }, 600);
            } else {
                SaveService.this.mediaTask.onErrorReported(reporter);
                startNextJob();
            }
        }

        /**
         * Picks the toast for a failure, checking in this order: file-size warning, missing source
         * format with its track, out of space, and then a generic failure.
         */
        private void mapError(Throwable e) {
            if (e instanceof FileSizeException) {
                StorageUtils.showFileSizeWarning(e.getMessage());
                return;
            }
            if (e instanceof SourceFormatMissingException) {
                SourceFormatMissingException tr = (SourceFormatMissingException) e;
                StringBuilder type = new StringBuilder();
                type.append(App.application.getString(R.string.error_file_type));
                type
                        .append(" - ");

                // tr.index is shown one-based: index 0 and count 3 show "1/3".
                boolean v = tr.type == TrackType.VIDEO;
                type.append(App.application
                        .getString(v ? R.string.exo_track_selection_title_video :
                                R.string.exo_track_selection_title_audio))
                        .append(" ")
                        .append(tr.index + 1)
                        .append("/")
                        .append(tr.count);

                Toast.makeText(App.application, type.toString(), Toast.LENGTH_LONG).show();

            } else if (App.isOutOfSpace(e)) {
                Toast.makeText(App.application, R.string.gen_not_enough_memory,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(App.application, R.string.gen_failed, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onTranscodeInfo(String event, String data) {
            // A "progress" info event that arrives before completion set prepared means the run
            // ended short of 100%; it is recorded with the event data, the cancel flag, the
            // failure or "NA", and a codec report.
            if ("progress".equals(event) && !prepared) {
                StringBuilder builder = new StringBuilder();
                builder.append("100 progress end not reached ");
                builder.append(data);

                if (callback != null) {
                    builder.append(" ca/er ");
                    builder.append(cancelled);
                    builder.append("/");
                    String errorReport = failure != null ?
                            failure.toString()
                            : "NA";
                    builder.append(errorReport);
                    builder.append(" ");
                    builder.append(SaveFragment.codecReport(callback,
                            true,
                            "NEW "));
                }

                FirebaseCrashlytics.getInstance().recordException(new RuntimeException(builder.toString()));
            }
        }
    }

}
