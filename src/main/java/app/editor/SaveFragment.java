/*
 * Runs the save screen: it follows video export jobs, shows their progress, handles cancel,
 * failure and retry, and then plays and shares the saved file. Jobs sit in the static jobs list,
 * so a job outlives the fragment view. Each SaveJob reaches its screen through request, which
 * onViewCreated sets and onDestroyView clears, so every callback checks it for null. Transcoder
 * callbacks on SaveJob drive the UI: progress goes to updateProgress, and completion hands the
 * output URI to showSavedVideo after a short delay. Cancel or failure may queue a copy of the job
 * marked failed, which waits for the retry button; onClick starts that copy or cancels the last
 * job, and codecReport builds the codec text sent with analytics and crash reports.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.project.AudioData;
import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.solsavex.addtext.ui.editor.ShareToAppClickReceiver;

import app.ads.AdManager;
import app.ads.NativeAdLoader;
import app.editor.overlay.SocialAdapter;
import app.editor.overlay.SocialItem;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderOptions;
import app.encoder.CodecList;
import app.encoder.CodecSelector;
import app.encoder.VideoSizeInfo;
import app.encoder.error.FileSizeException;
import com.otaliastudios.transcoder.internal.SourceFormatMissingException;
import audio.format.range.MinMaxPair;
import com.otaliastudios.transcoder.engine.TrackType;
import app.util.AppUtils;
import app.util.DeviceUtils;
import render.transition.TransitionSet;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Tracks running tasks and handles results
 */
public class SaveFragment extends Fragment implements View.OnClickListener {

    /** Last finished or cancelled job */
    public SaveJob lastJob;

    /** Ads for bottom */
    public NativeAdLoader adLoader = new NativeAdLoader();

    /** Running task */
    public static List<SaveJob> jobs = new ArrayList<>();

    /** Set on the codec lists of retried jobs, so a job is not retried the same way twice */
    public static TrackPriorityComparator sentinel = new TrackPriorityComparator();

    /**
     * Exporter whose outputSize sets the preview aspect ratio and the size label in onViewCreated,
     * and sets the label again when a retry starts from onClick.
     */
    public VideoExporter session;
    public ViewGroup adContainer;
    /**
     * Set to null in onDestroyView; showSavedVideo and updateProgress treat null as a sign that
     * the view is gone and skip their UI work.
     */
    public CircularProgressBar progressBar;
    public TextView progressText;
    public View cancelButton;
    public View playButton;
    public View retryButton;
    public View reportButton;

    /** When fragment is stopped on actual player video file playback must be interrupted */
    public boolean wasStopped;

    /* Player for the result */
    public Uri outputUri;
    public PlayerView playerView;
    /**
     * Created in showSavedVideo for the saved file, stopped in onStop, prepared again in onStart,
     * and released in onDestroyView.
     */
    public SimpleExoPlayer player;
    /**
     * Dialog offering a retry or a return to the editor; onDialogDismissed clears it, completion
     * dismisses it, and dismissDialog ignores it when null or hidden.
     */
    public androidx.appcompat.app.AlertDialog dialog;

    /**
     * Task to save the video, and show progress UI
     */
    public static class SaveJob extends BaseTranscodeTask {

        /**
         * Fields stay unset here; retryWithCodec and cloneJob assign request, callback and failed
         * only after state.export has returned a session for the new job.
         */
        public SaveJob() {

        }

        /**
         * Queues a new job that uses the encoder called codecName, or the first listed encoder
         * when no name matches; with encoders A and B, "B" picks B and "C" picks A. It changes
         * this job's state to a size the chosen encoder can handle, exports a new session for the
         * copy and adds the copy to jobs without starting it. Returns null when the encoder list
         * is empty, when export gives no session, or when any step throws, which is recorded.
         */
        public final SaveJob retryWithCodec(String codecName) {
            List<MediaCodecInfo> encoders = ExportSettingsDialog.encoders;

            MediaCodecInfo newEnc = null;
            if (!encoders.isEmpty()) {
                for (MediaCodecInfo enc : encoders) {
                    if (enc.name.equals(codecName)) {
                        newEnc = enc;
                        break;
                    }
                }

                if (newEnc == null) { // FALL_BACK!
                    newEnc = encoders.get(0);
                }
            }

            if (newEnc != null) {
                try {
                    // Derives a size within the current min and max output size that the chosen
                    // encoder accepts; applyOutputSize writes it into the shared state, so the
                    // export below and any later export of this state use it.
                    VideoSizeInfo size = CodecSelector.fallbackSizeInfo(newEnc,
                            state.outputSize.min, state.outputSize.max);
                    state.applyOutputSize(size);
                    SaveJob retry = new SaveJob();
                    // The new job is passed to export, so the session it returns reports to the
                    // copy and not to this job.
                    TranscoderOptions newSession = state.export(App.appContext, retry);
                    if (newSession != null) {
                        retry.request = request;
                        retry.callback = newSession;
                        // failed marks a queued copy that has not started; onClick and
                        // onViewCreated pick failed jobs as retry candidates, and onDestroyView
                        // deletes them.
                        retry.failed = true;
                        jobs.add(retry);
                        return retry;
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            return null;
        }

        @Override
        public void onTranscodeCanceled() {
            // Removed first so that later size checks on jobs, such as the wait dialog in
            // onTranscodeFailed, no longer count this job.
            jobs.remove(this);
            if (request != null) {
                StringBuilder stat = new StringBuilder();
                // With no session there is no codec description, and the logged text carries only
                // the progress and the timeline.
                CodecList.Describer describer = callback != null ? callback.codecList.nameSource : null;

                if (describer != null) {
                    try {
                        stat.append(describer.describe());
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                // Kept on the fragment so the report button can send this job's codec summary.
                request.lastJob = this;
                String codecInfo = stat.toString();
                // Both markers must appear in the codec description; then the audio source matched
                // to that description is named in a toast.
                boolean possibleAudioIssue = codecInfo.contains("V-T") && codecInfo.contains("A-F");

                VideoExporter prevState = this.state;
                String timeline = prevState != null ? prevState.timelineSignature() : "";
                stat.append(timeline);
                // progress is a fraction, so 0.427 logs as 42, with the codec description and
                // timeline signature appended with no separator.
                Analytics.logEventWithItemName("save_cancel", String.valueOf(((int) (progress * 100))) + stat.toString());
                if (possibleAudioIssue) {
                    if (callback != null) {
                        Analytics.logEventWithItemName("audio_stuck", callback.codecList.defaultName);
                    }
                    // report source to fix
                    String codecEnc = codecInfo;
                    if (prevState != null) {
                        AudioData l = prevState.findAudioAt(codecEnc);
                        if (l != null) {
                            Toast.makeText(App.appContext, App.appContext.getString(R.string.gen_failed) + " " + l.getDisplayName(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                request.cancelButton.setVisibility(View.GONE);
                // Removes the partial output left by the cancelled job.
                StorageUtils.deleteUri(uri, App.appContext);
                if (request != null) {
                    request.reportButton.setVisibility(View.VISIBLE);
                }
            }
            // Without exporter state no retry session can be built, so the job just ends.
            if (state == null) {
                return;
            }
            // Retries with the encoder of the cancelled session; retryWithCodec falls back to the
            // first listed encoder if that name is no longer listed.
            BaseTranscodeTask job = retryWithCodec(callback.codecList.getName());
            if (job != null) {
                // finished is set by onRetryChosen before it cancels the future, so the copy
                // starts at once; clearing failed makes it count as running, and paused marks it
                // as a retry for the success event in onTranscodeCompleted.
                if (finished) { // retry was requested by the user - start without asking
                    finished = false;
                    job.pendingTask = Transcoder.getInstance().transcode(job.callback);
                    job.failed = false;
                    job.paused = true;
                    if (request != null) request.cancelButton.setVisibility(View.VISIBLE);
                } else {
                    // A cancel without that flag, such as one from the cancel button, leaves the
                    // copy queued with failed set until the user presses retry.
                    Analytics.logEvent("retry_show_cfg");
                    showRetryButton();
                }
            }
        }

        @Override
        public void onTranscodeProgress(double progress) {
            // Stored as the fraction the transcoder reports; the cancel and failure reports read
            // it later.
            this.progress = progress;
            // released works here as a once flag, so the codec summary is logged on the first
            // progress call only.
            if (!released) {
                released = true;
                if (callback != null) Analytics.logEventWithItemName("video_codecs", codecSummary(callback));
            }
            SaveJob job = this;
            // A detached job still records progress but touches no views until onViewCreated sets
            // request again.
            if (job.request != null) {
                updateProgress(job.request, progress);
            }
        }

        /**
         * Task finished result about file
         */
        @Override
        public void onTranscodeCompleted(int outGain) {
            codecSummaryPlain(callback, true);
            Toast.makeText(App.appContext, R.string.gen_successfully_saved, Toast.LENGTH_SHORT).show();
            Analytics.logEventWithItemName("save_done", StorageUtils.describeUriState(uri));
            // prepared marks a finished job; onViewCreated takes the output of prepared jobs it
            // finds, onDestroyView drops them, and onTranscodeInfo stops reporting.
            prepared = true;
            progress = 100;
            StorageUtils.scanMedia(uri, "video/mp4");

            TranscoderOptions c = callback;
            CodecList codecList = c.codecList;
            int size = codecList.getVideoCodecs().size();
            // When the failed set is as large as the video codec list, for example two listed
            // codecs and two failed names, the report states that the system chose the codec.
            if (codecList.failedCodecs.size() == size) {
                FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Codec was selected by system: \n" + codecSummaryPlain(callback, false)));
            }
            final SaveJob job = this;

            // when still waiting
            if (job.request != null) {
                // Removed here only when a fragment is attached; a job that completes while
                // detached stays in jobs with prepared set, for onViewCreated to find.
                jobs.remove(job);
                job.request.lastJob = job;
                job.request.outputUri = job.uri;
                // wait for other fragment states
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (job.request != null) {
                        showSavedVideoDelayed(job.request);
                    }
                }, 80);

                // The retry or back-to-editor dialog no longer applies once the file is saved.
                if (job.request.dialog != null && job.request.dialog.isShowing()) {
                    job.request.dialog.dismiss();
                }
            }
            // paused is set only when a queued retry was started, so this event counts successful
            // retries.
            if (job.paused) {
                Analytics.logEvent("retry_suc");
            }
            // With an overlay set, one source track and no active overlay, a diagnostic with the
            // track duration divided by 1000 is recorded; the overlays are then reset and state is
            // dropped. State stays set when there is no overlay.
            if (state != null) { // destroy state
                TransitionSet old = state.overlay;
                if (old != null) {
                    if (!old.anyActive()) {
                        if (state.tracks.size() == 1) {
                            try {
                                FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(
                                        "No overlays were drawn: " + state.tracks.get(0).getDuration() / 1000L
                                                + " " + state.overlay.collectStatus()));
                            } catch (Exception ignored) {}
                        }
                    }
                    state.overlay.resetAll();
                    state = null;
                }
            }
        }

        @Override
        public void onTranscodeInfo(String tag, String value) {
            // A "progress" info that arrives before completion is recorded with its value and the
            // codec report.
            if ("progress".equals(tag)) {
                if (!prepared) {
                    StringBuilder b = new StringBuilder("100 progress end not reached ");
                    b.append(value).append(" ");
                    if (callback != null) b.append(codecSummaryPlain(callback, true));
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException(b.toString()));
                }
            }
        }

        /**
         * Task failed some cases are referred to unsupported track format
         * In some cases notifies user
         * In others - starts new preparation of retry mode
         */
        @Override
        public void onTranscodeFailed(Throwable exception) {
            // A value of -1 means no dialog; the wait branch below sets a string resource to show.
            int stringResid = -1;
            exception.toString();
            // File size errors get a warning; a missing source format names the track type and its
            // 1-based position, so index 0 of 3 shows 1/3; any other error gets a generic toast.
            if (exception instanceof FileSizeException) {
                StorageUtils.showFileSizeWarning(exception.getMessage());
            } else if (exception instanceof SourceFormatMissingException) {
                SourceFormatMissingException fe = (SourceFormatMissingException) exception;
                String trackTypeStr = fe.type == TrackType.VIDEO ? App.appContext.getString(R.string.exo_track_selection_title_video) :
                        App.appContext.getString(R.string.exo_track_selection_title_audio);
                String message = App.appContext.getString(R.string.error_file_type) + " - "
                        + trackTypeStr
                        + " " + (fe.index + 1) + "/" + fe.count;
                Toast.makeText(App.appContext, message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(App.appContext, R.string.gen_failed, Toast.LENGTH_SHORT).show();
            }

            Analytics.logEvent("save_fail");

            // remove cancel button
            if (request != null)
                request.cancelButton.setVisibility(View.GONE);
            // see the reports
            if (request != null)
                request.reportButton.setVisibility(View.VISIBLE);

            // Removes the partial output before any retry copy is queued.
            StorageUtils.deleteUri(uri, App.appContext);

            // complex failure, when codec failed
            jobs.remove(SaveJob.this);
            // Nothing below runs without state, so in that case request is not cleared and no
            // crash report is sent.
            VideoExporter finishedState = this.state;

            if (finishedState == null) {
                return;
            }
            if (finishedState.hasImage) {
                Analytics.logEvent("video_make_fail");
            }
            // The session is used without a null check from here on.
            TranscoderOptions codecSession = this.callback;
            CodecList codecList = codecSession.codecList;
            String debug = "";
            StackTraceElement[] stackTrace = exception.getStackTrace();
            // Text of the top stack frame, or empty when the trace or the frame is missing; it
            // decides whether the muxer threw.
            String sourcesDefault = stackTrace.length > 0 ? (stackTrace[0] != null ? stackTrace[0].toString() : "") : "";

            // failure thrown from the muxer
            if (sourcesDefault.contains("android.media.MediaMuxer")) {
                // A muxer failure switches the state to passthrough before cloning, so the queued
                // copy is exported in that mode.
                finishedState.isPassthrough = true;
                TranscoderOptions clone = cloneJob();
                if (clone != null) {
                    Analytics.logEvent("retry_show");
                    showRetryButton();
                }
            } else {
                boolean retryHandled = false;
                // The sentinel comparator marks a codec list already used by a decoder or encoder
                // retry copy, so each of those retries is offered once and a copy that fails again
                // falls through to the default handling.
                if (codecList.comparator != sentinel) {
                    boolean hasDecoderFailure = false;
                    // Any frame naming a decoder feed or drain method counts as a decoder failure.
                    for (StackTraceElement line : stackTrace) {
                        String s = line != null ? line.toString() : "";
                        if (s.contains("feedDecoder") || s.contains("drainDecoder")) {
                            hasDecoderFailure = true;
                            break;
                        }
                    }
                    if (hasDecoderFailure) {
                        TranscoderOptions clone = cloneJob();
                        if (clone != null) {
                            Analytics.logEvent("retry_show");
                            clone.codecList.comparator = sentinel;
                            showRetryButton();
                        }
                        // Marked handled even when cloning gave no session, so the encoder branch
                        // and the default retry are skipped.
                        retryHandled = true;
                    }
                }

                // encoder failure: retry with another encoder
                if (!retryHandled && codecList.getComparator() != sentinel) {
                    // Same scan for encoder feed or drain frames; reached only when no decoder
                    // retry was handled.
                    boolean hasEncoderFailure = false;
                    for (StackTraceElement line : stackTrace) {
                        String s = line != null ? line.toString() : "";
                        if (s.contains("feedEncoder") || s.contains("drainEncoder")) {
                            hasEncoderFailure = true;
                            break;
                        }
                    }
                    if (hasEncoderFailure) {
                        // check if has multiple encoders
                        List<MediaCodecInfo> videoCodecs = codecList.getVideoCodecs();
                        // At least two listed video codecs are needed and, after removing failed
                        // names, at least two must remain; three codecs with one failed queue a
                        // copy, while two with one failed leave one and go to retryDefault.
                        if (videoCodecs.size() >= 2) {
                            Set<String> invalids = codecList.failedCodecs;
                            List<MediaCodecInfo> filteredCodecs = new ArrayList<>();
                            for (MediaCodecInfo c : videoCodecs) {
                                if (!invalids.contains(c.name)) {
                                    filteredCodecs.add(c);
                                }
                            }

                            if (filteredCodecs.size() >= 2) {
                                TranscoderOptions clone = cloneJob();
                                if (clone != null) {
                                    Analytics.logEvent("retry_show");
                                    clone.codecList.setComparator(sentinel);
                                    showRetryButton();
                                }
                            } else {
                                // Lists the failed names as text such as "[a,b,]" with a trailing
                                // comma; it goes into the crash report through debug.
                                StringBuilder failedList = new StringBuilder("[");
                                for (String failedName : codecList.failedCodecs) {
                                    failedList.append(failedName);
                                    failedList.append(",");
                                }
                                debug = "NO SOFT RETRY! Invalids:" + failedList.append("]").toString();
                                // instead NOT simple retries - show configuration on failure!
                                retryDefault();
                            }
                        }
                        // Handled even with fewer than two video codecs, in which case no retry is
                        // queued.
                        retryHandled = true;
                    }
                }
                if (!retryHandled) {
                    // Other jobs still listed means a save is under way, so the user is told to
                    // wait instead of getting a retry.
                    if (jobs.size() > 0) {
                        stringResid = R.string.wait_for_rest;
                    } else {
                        // choose by default
                        retryDefault();
                    }
                }
            }
            // The dialog needs an attached activity; without one the message is dropped.
            if (stringResid != -1 && request != null && request.getActivity() != null) {
                MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(request.getActivity(), 0);
                alert.setMessage(stringResid);
                alert.setPositiveButton(R.string.button_ok, null).show();
            }

            Throwable ex = exception;
            if (callback != null) {
                // Wraps the error with the debug text, progress, job count and codec report, and
                // copies the original stack trace so the report keeps the failing frames.
                ex = new RuntimeException(
                        new StringBuilder("Failed to save: ").append(exception.toString())
                        .append("\n").append(debug)
                        .append(" Progress:").append(progress)
                        .append(" jobs:").append(jobs.size()).append(" ")
                        .append(codecSummaryPlain(callback, true)).toString());

                ex.setStackTrace(exception.getStackTrace());
            }
            FirebaseCrashlytics.getInstance().recordException(ex);
            // A second report is recorded for multi-source exports, with progress to four
            // decimals, so 0.5 shows as Progress 0.5000.
            if (state != null && state.tracks.size() > 1) {
                String progress = String.format(Locale.US, "Progress %.4f", SaveJob.this.progress);
                IllegalAccessException accessException = new IllegalAccessException("Multiple sources: " + progress + " " + exception.toString());
                accessException.setStackTrace(exception.getStackTrace());
                FirebaseCrashlytics.getInstance().recordException(accessException);
            }
            // Detaches this job; copies queued above keep their own copy of request.
            request = null;
        }

        /**
         * Clears the bottom ad before showing retry; does nothing when no fragment is attached.
         */
        public final void showRetryButton() {
            if (request != null) {
                request.adLoader.clearAdView(request.adContainer);
                request.retryButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Retries with the session's encoder name or, when that is empty, with the first listed
         * encoder; the retry button appears only if a copy was queued.
         */
        public final void retryDefault() {
            String name = callback.codecList.getName();
            if (TextUtils.isEmpty(name) && !ExportSettingsDialog.encoders.isEmpty()) {
                name = ExportSettingsDialog.encoders.get(0).name;
            }
            if (retryWithCodec(name) != null) {
                // By default show encoders for user choice
                Analytics.logEvent("retry_show_cfg");
                showRetryButton();
            }
        }

        /**
         * Queues a copy of this job with the current state and codec choices unchanged; the copy
         * is added to jobs only when export returns a session, and that session or null is
         * returned. state must not be null.
         */
        public final TranscoderOptions cloneJob() {
            SaveJob retry = new SaveJob();
            TranscoderOptions newSession = state.export(App.appContext, retry);
            if (newSession != null) {
                retry.request = request;
                retry.callback = newSession;
                retry.failed = true;
                jobs.add(retry);
            }
            return newSession;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.save_component, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ad loader and the player together with the view.
        adLoader.destroy();
        // Nulling progressBar tells later progress and completion calls that no view is present.
        progressBar = null;
        wasStopped = false;
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            player = null;
        }

        // Queued retries are dropped with their output and overlay state, finished jobs are
        // dropped, and running jobs stay so a new view can attach to them.
        Iterator<SaveJob> iterator = jobs.iterator();
        while (iterator.hasNext()) {
            SaveJob job = iterator.next();
            if (job.failed) {
                VideoExporter videoExporter = job.state;

                if (videoExporter != null) {
                    TransitionSet set = videoExporter.overlay;
                    if (set != null) {
                        set.resetAll();
                    }
                }

                StorageUtils.deleteUri(job.uri, App.appContext);
                iterator.remove();
            } else {
                if (job.prepared) iterator.remove();
            }
            // Every job left in the list loses its fragment reference, since the views it points
            // to are gone.
            job.request = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses without releasing the player; onStop stops it.
        if (player != null && player.isPlaying()) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the saved file only when onStop stopped a player and there is a file to show.
        if (wasStopped && player != null && outputUri != null) {
            wasStopped = false;
            player.prepare();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            wasStopped = true;
            // stop(false) keeps the media item, so prepare in onStart can reload it.
            player.stop(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progressBar);
        retryButton = view.findViewById(R.id.retry);

        progressText = view.findViewById(R.id.progress_txt);
        playButton = view.findViewById(R.id.play_btn);
        cancelButton = view.findViewById(R.id.cancel_btn);
        reportButton = view.findViewById(R.id.user_report);
        adContainer = view.findViewById(R.id.native_ad_container);
        playerView = view.findViewById(R.id.saved_video_view);
        AspectRatioFrameLayout frameLayout = view.findViewById(R.id.exo_content_frame);

        // The output size gives the preview ratio min over max; 720 and 1280 give 0.5625 and the
        // label 720x1280.
        VideoExporter dSession = session;
        if (dSession != null && frameLayout != null) {
            MinMaxPair lastOutputSize = dSession.outputSize;
            frameLayout.setAspectRatio(((float) lastOutputSize.min) / lastOutputSize.max);
            TextView proportion = view.findViewById(R.id.v_size);
            proportion.setText(lastOutputSize.min +"x" + lastOutputSize.max);
        }

        cancelButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        SaveJob existJob = null;
        Uri result = null;
        SaveJob failedJob = null;

        // check tasks
        Iterator<SaveJob> iterator = jobs.iterator();
        while (iterator.hasNext()) {
            SaveJob job = iterator.next();
            if (job.prepared) {
                result = job.uri;
                iterator.remove();
            } else if (job.failed) {
                failedJob = job;
            } else {
                existJob = job;
            }
        }
        // A running job takes priority and reattaches; otherwise a finished output is shown;
        // otherwise the retry button is shown for the queued copy.
        if (existJob != null) {
            existJob.request = this;
        } else if (result != null) { // only when we're not running
            outputUri = result;
            showSavedVideo();
        } else if (failedJob != null) {
            retryButton.setVisibility(View.VISIBLE);
            failedJob.request = this;
        }

        // Records the last finished or cancelled job's state and codec summary before opening the
        // feedback email.
        reportButton.setOnClickListener(v -> {
            if (lastJob != null) {
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException(
                        new StringBuilder("REPORT Completed = ").append(lastJob.prepared)
                        .append(" jobs = ").append(jobs.size())
                        .append(" ,").append(codecSummaryPlain(lastJob.callback, true)).toString()));
            }
            StorageUtils.sendFeedbackEmail(getActivity());
        });
    }

    public void onDialogDismissed(DialogInterface d) {
        // Clears the field so later dismiss calls ignore the closed dialog.
        dialog = null;
    }

    /**
     * Retry chosen in the dialog: the running job is cancelled and restarted
     */
    public void onRetryChosen(SaveJob job) {
        dismissDialog(dialog);
        Analytics.logEvent("dialog_retry");
        // Order matters: finished must be set before the cancel so that onTranscodeCanceled starts
        // the retry copy at once instead of showing the retry button. pendingTask must already be
        // set.
        job.finished = true;
        job.pendingTask.cancel(true);
    }

    /**
     * Back to the editor chosen in the dialog
     */
    public void onBackToEditorChosen() {
        dismissDialog(dialog);
        Analytics.logEvent("dialog_to_editor");
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Dismisses the shown dialog
     */
    public void hideDialog() {
        dismissDialog(dialog);
    }

    /**
     * Called from the delayed runnable after saving
     */
    public static void showSavedVideoDelayed(SaveFragment saveFragment) {
        // Static so the delayed runnable in onTranscodeCompleted reaches the fragment through the
        // job's request.
        saveFragment.showSavedVideo();
    }

    // when saving finished
    public final void showSavedVideo() {
        // Stops when the fragment is detached or its view is gone, since onDestroyView nulls
        // progressBar.
        if (getActivity() == null || progressBar == null) {
            return; // Fragment already not attached
        }
        adLoader.clearAdView(adContainer);
        reportButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);

        // getView is non-null here because progressBar is set in onViewCreated and cleared only
        // with the view.
        RecyclerView recyclerView = getView().findViewById(R.id.share_apps_list);
        recyclerView.setVisibility(View.VISIBLE);
        ArrayList<SocialItem> itemsList = new ArrayList<>();

        // show them as list of icons
        String others = getString(R.string.gen_other);
        // The first entry has an empty package name; the click listener treats that as a request
        // for the system chooser.
        itemsList.add(new SocialItem(others, ""));
        // Only share targets whose apps are enabled are listed, labelled with their app names.
        for (String packageName : ShareTargets.getPackageNames(getActivity())) {
            if (AppUtils.isAppEnabled(App.appContext, packageName)) {
                String label = AppUtils.getAppLabel(App.appContext, packageName);
                SocialItem item = new SocialItem(label, packageName);
                itemsList.add(item);
            }
        }
        SocialAdapter mAdapter = new SocialAdapter(itemsList);
        recyclerView.setAdapter(mAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(App.appContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // Click used package
        mAdapter.listener = item -> {
            String packageName = item.packageName;
            // A named package gets the file directly and its use is recorded.
            if (!TextUtils.isEmpty(packageName)) {
                StorageUtils.shareToPackage(outputUri, getActivity(), packageName);
                ShareTargets.recordUse(packageName);
            } else {
                // Mutable, so the chooser can fill in the chosen component; FLAG_MUTABLE exists
                // only from API 31, so older versions use FLAG_UPDATE_CURRENT alone.
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
                // The chooser receives this broadcast's IntentSender through shareMedia.
                Intent clickIntent = new Intent(App.appContext, ShareToAppClickReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(App.appContext, 0, clickIntent, flags);
                Intent passIntent = new Intent(Intent.ACTION_SEND);
                passIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                StorageUtils.shareMedia(outputUri, "video/*", getActivity(), passIntent, pendingIntent.getIntentSender());
            }
        };

        playButton.setVisibility(View.VISIBLE);
        playButton.setOnClickListener(v -> StorageUtils.viewVideo(getActivity(), outputUri));

        Context context = App.appContext;
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        DefaultExtractorsFactory trackSelector = new DefaultExtractorsFactory();
        // A new player is built on each call and bound to the view below.
        player = new SimpleExoPlayer.Builder(context, renderersFactory, trackSelector).build();

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder.setUri(outputUri);
        MediaItem mediaItem = mediaItemBuilder.build();
        player.setMediaItem(mediaItem);
        player.prepare();

        // The listener reports playback errors and a zero duration once the timeline is known.
        player.addListener(playerListener);

        playerView.setPlayer(player);

        // Waiting for rate - hide
        View rateViewRoot = getView() != null ? getView().findViewById(R.id.rate_view_root) : null;
        // Hides the rating message when the rating view is present in the layout.
        if (rateViewRoot != null && rateViewRoot.getParent() != null) {
            rateViewRoot.findViewById(R.id.rate_msg).setVisibility(View.GONE);
        }
    }

    /**
     * Reports player errors and videos with zero duration
     */
    public Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Playback errors of the saved file are only recorded.
            FirebaseCrashlytics.getInstance().recordException(error);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            SimpleExoPlayer player1 = player;
            if (player1 != null) {
                // A zero duration of the saved file is recorded as a bad output.
                long duration = player1.getDuration();
                if (duration == 0) {
                    FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Video duration is 0"));
                }
            }
        }
    };

    /** Update progress bar and responsible for rate */
    public static void updateProgress(SaveFragment fragment, double progress) {
        // Skips UI work when the fragment is detached or its view is gone.
        if (fragment.getActivity() != null && fragment.progressBar != null) {
            // A fraction of 0.375 gives 37.5 on the bar and the text "37 %".
            float percent = (float) progress * 100.0F;
            fragment.progressBar.setProgress(percent);
            fragment.progressText.setText((int) percent + " %");
            // On the first positive progress only, tablets get the rate prompt when it is due or
            // else a native ad; other devices get neither.
            if (!fragment.rateShown && progress > 0) {
                fragment.rateShown = true;
                if (fragment.getActivity() != null && fragment.getView() != null) {
                    if (DeviceUtils.isTablet(fragment.getActivity())) {
                        if (RatePrompt.shouldShowRatePrompt()) {
                            RateView.show((FrameLayout) fragment.getView().findViewById(R.id.rate_ctn), new FeedbackRatingListener(fragment));
                        } else {
                            AdManager.runWhenReady(() -> fragment.adLoader.loadNativeAd(fragment.getActivity(), fragment.adContainer)); // Load ads
                        }
                    }
                }
            }
        }
    }

    /**
     * Set on the first positive progress, so the rate prompt or ad is tried once per fragment.
     */
    public boolean rateShown;

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            StorageUtils.viewVideo(getActivity(), outputUri);
        } else if (v == cancelButton) {
            // Cancels the most recently added job's task; finished stays false, so a retry copy
            // queued by onTranscodeCanceled waits for the retry button.
            if (!jobs.isEmpty()) {
                SaveJob last = jobs.get(jobs.size() - 1);
                Future<Void> task = last.pendingTask;
                if (task != null) {
                    task.cancel(true);
                }
            }
        } else if (v == retryButton) {
            // take out SaveJob from pending job
            SaveJob retrySource = null;
            // The last failed job in the list is chosen.
            for (SaveJob saveJob : jobs) {
                if (saveJob.failed) {
                    retrySource = saveJob;
                }
            }
            if (retrySource != null) {
                Analytics.logEvent("retry_try");
                // Clearing failed makes the job count as running; paused marks it as a retry for
                // analytics in onTranscodeCompleted.
                retrySource.failed = false;
                retrySource.pendingTask = Transcoder.getInstance().transcode(retrySource.callback);
                retrySource.paused = true;
                retryButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);

                // The size label is read again from session, since a retry may run at another
                // output size.
                if (session != null && getView() != null) {
                    MinMaxPair lastOutputSize = session.outputSize;
                    TextView proportion = getView().findViewById(R.id.v_size);
                    proportion.setText(lastOutputSize.min + "x" + lastOutputSize.max);
                }
            }
        }
    }

    /**
     * Short encoder*decoder text: "encoder" and "decoder" in the names become "e" and "d", so
     * "x.encoder.avc" and "x.decoder.avc" give "x.e.avc*x.d.avc".
     */
    public static String codecSummary(TranscoderOptions callback) {
        StringBuilder sb = new StringBuilder();
        String enc = callback.codecList.getName().replace("encoder", "e");
        String decoder = callback.codecList.getSelectedName().replace("decoder", "d");
        return sb.append(enc).append("*").append(decoder).toString();
    }

    public static String codecSummaryPlain(TranscoderOptions callback, boolean extended) {
        return codecReport(callback, extended, "");
    }

    /**
     * Builds a codec report whose first line is encoder*decoder*audio encoder*audio decoder, with
     * "Z" when there is no audio decoder; in short mode "encoder" and "decoder" shrink to "e" and
     * "d". Capability text of the selected video encoder and decoder is inserted right after their
     * names on that line, and the other codecs follow one per line. Any exception is recorded and
     * the text built so far is returned.
     */
    @SuppressLint("DefaultLocale")
    public static String codecReport(TranscoderOptions callback, boolean extended, String prefix) {
        StringBuilder sb = new StringBuilder(prefix);

        try {
            // Selected encoder
            String enc = callback.codecList.getName().replace("encoder", extended ? "encoder" : "e");
            String dec = callback.codecList.getSelectedName().replace("decoder", extended ? "decoder" : "d");

            // Audio encoder
            CodecList codecList = callback.codecList;
            String audioEnc = codecList.encoderNames.hasAudio() ? codecList.encoderNames.audio() : "";

            // Audio decoder
            CodecList decoderList = callback.codecList;
            String audioDec = (!TextUtils.isEmpty(decoderList.decoderNames.get(TrackType.AUDIO))
                    ? decoderList.decoderNames.get(TrackType.AUDIO) : "")
                    .replace("decoder", extended ? "decoder" : "d");
            if (TextUtils.isEmpty(audioDec)) {
                audioDec = "Z";
            }

            sb.append(String.format(Locale.US, "%s*%s*%s*%s\n",
                            enc, dec, audioEnc, audioDec));

            // encPos is the end of the encoder name; indexX is the end of the decoder name after
            // the star. With an empty prefix, "e1" and "d1" give 2 and 5 in "e1*d1*".
            int encPos = prefix.length() + enc.length();
            int indexX = encPos + dec.length() + 1;

            for (MediaCodecInfo codecInfo : callback.codecList.getVideoCodecs()) {
                // Hardware or software marker, added only in extended mode.
                String type = extended ? codecInfo.hardwareAccelerated ? "_H" : "_S" : "";
                if (codecInfo.capabilities != null) {
                    int align = codecInfo.capabilities.getVideoCapabilities().getWidthAlignment();
                    int alignHeight = codecInfo.capabilities.getVideoCapabilities().getHeightAlignment();
                    int maxWidth = codecInfo.capabilities.getVideoCapabilities().getSupportedWidths().getUpper();
                    int maxHeight = codecInfo.capabilities.getVideoCapabilities().getSupportedHeights().getUpper();
                    if (codecInfo.name.equals(callback.codecList.getName())) {
                        int prevSize = sb.length();
                        // Inserting after the encoder name moves the decoder name right, so indexX
                        // grows by the inserted length; an 18-character insert moves 5 to 23.
                        sb.insert(encPos, String.format(Locale.US, "%s(%d:%d)(%d,%d)", type, align, alignHeight, maxWidth, maxHeight));
                        int incrementSize = sb.length() - prevSize;
                        indexX += incrementSize;
                    } else {
                        // Other encoders are appended with their width and height alignment and
                        // their largest width and height.
                        sb.append(String.format(Locale.US, "%s%s(%d:%d)(%d,%d)\n", codecInfo.name, type, align, alignHeight, maxWidth, maxHeight));
                    }
                } else {
                    if (!codecInfo.name.equals(callback.codecList.getName())) {
                        sb.append(codecInfo.name).append("\n");
                    }
                }
            }

            // Every codec from getAllCodecs except the one named as audio encoder is listed with
            // an "(audio)" suffix.
            for (MediaCodecInfo codecInfo : callback.codecList.getAllCodecs()) {
                if (!codecInfo.name.equals(audioEnc)) {
                    sb.append(codecInfo.name).append("(audio)").append("\n");
                }
            }

            // decoders
            for (MediaCodecInfo codecInfo : callback.codecList.getCodecsFor(TrackType.VIDEO)) {
                String type = extended ? codecInfo.hardwareAccelerated ? "_H" : "_S" : "";
                if (codecInfo.capabilities != null) {
                    int align = codecInfo.capabilities.getVideoCapabilities().getWidthAlignment();
                    int alignHeight = codecInfo.capabilities.getVideoCapabilities().getHeightAlignment();
                    if (codecInfo.name.equals(callback.codecList.getSelectedName())) {
                        // Relies on indexX having been moved by any encoder insert above.
                        sb.insert(indexX, String.format(Locale.US, "%s(%d:%d)", type, align, alignHeight));
                    } else {
                        sb.append(String.format(Locale.US, "%s%s(%d:%d)\n", codecInfo.name, type, align, alignHeight));
                    }
                } else {
                    if (!codecInfo.name.equals(callback.codecList.getSelectedName())) {
                        sb.append(codecInfo.name).append("\n");
                    }
                }
            }
            // Audio decoders other than the selected one are listed only in extended mode.
            if (extended) {
                for (MediaCodecInfo codecInfo : callback.codecList.getCodecsFor(TrackType.AUDIO)) {
                    if (!codecInfo.name.equals(audioDec
                    )) {
                        sb.append(codecInfo.name).append("\n");
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return sb.toString();
    }

    public final void dismissDialog(androidx.appcompat.app.AlertDialog mDialog) {
        // Ignores a null or already closed dialog.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
