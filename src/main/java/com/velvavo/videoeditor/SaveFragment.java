/*
 * Runs the save screen. It shows the progress of a video export, builds replacement export jobs
 * with other codec settings when an export fails or is cancelled, and once a job finishes it plays
 * the saved file and lists apps to share it with. Jobs are kept in the static jobs list, which
 * outlives the fragment's view. Each SaveJob points back at the fragment through its fragment
 * field; onViewCreated attaches the fragment to a job and onDestroyView detaches it. A replacement
 * job is built but not started: it waits in the list, flagged awaitingRetry, until the retry
 * button or an automatic retry submits its task to SaveExecutor. describeCodecs builds the codec
 * report attached to crash reports.
 */
package com.velvavo.videoeditor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.net.Uri;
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
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.internal.ads.zzbwb;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.otaliastudios.transcoder.internal.ImageNotFoundException;
import com.otaliastudios.transcoder.internal.SourceFormatMissingException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

import unnamed.Analytics;
import unnamed.BaseSaveJob;
import unnamed.CodecComparator;
import unnamed.CodecLists;
import unnamed.CodecSetup;
import unnamed.CrashReporter;
import unnamed.DialogBuilder;
import unnamed.EntryMetadata;
import unnamed.FragmentTask;
import unnamed.Ids;
import unnamed.JobTask;
import unnamed.Layouts;
import unnamed.Lists;
import unnamed.MediaEntry;
import unnamed.NativeAdHolder;
import unnamed.Overlay;
import unnamed.OverlayRenderer;
import unnamed.PackageHelper;
import unnamed.PlaybackSettings;
import unnamed.PlaybackTimeline;
import unnamed.PlayerEvents;
import unnamed.RateConfig;
import unnamed.RateConfigLoader;
import unnamed.RatePrompt;
import unnamed.RenderMode;
import unnamed.RenderModes;
import unnamed.SaveClickListener;
import unnamed.SaveExecutor;
import unnamed.ShareApp;
import unnamed.ShareAppClickListener;
import unnamed.ShareAppsAdapter;
import unnamed.ShareTargets;
import unnamed.SourceClip;
import unnamed.StringHelper;
import unnamed.Strings;
import unnamed.TrackGroups;
import unnamed.TrackMap;
import unnamed.TrackSelections;
import unnamed.TrackType;
import unnamed.TranscodeTask;
import unnamed.VideoComposition;
import unnamed.VideoPlayer;
import unnamed.VideoSize;

public class SaveFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so jobs survive the view being destroyed and recreated. onViewCreated sorts the
     * entries into finished, awaiting retry and running. onDestroyView drops the finished and
     * waiting ones. The job callbacks remove their own entry when they end.
     */
    public static final ArrayList<SaveJob> jobs = new ArrayList<>();
    // Codec ordering put on a retried setup; compared by identity so a setup is not switched twice
    public static final CodecComparator NONE = new CodecComparator(0);
    /**
     * Native ad shown in adContainer. The ad is torn down when the retry button or the result view
     * appears, and in onDestroyView.
     */
    public final NativeAdHolder adHolder = new NativeAdHolder();
    /**
     * Set by onStop while a player exists, so that onStart prepares the player again. Cleared in
     * onDestroyView together with the player.
     */
    public boolean needsPrepare;
    /**
     * Its outputSize drives the aspect ratio of the preview and the "WxH" size label.
     */
    public VideoComposition sourceInfo;
    public VideoPlayer player;
    /**
     * Flipped on the first progress above zero, so the rate prompt is tried at most once per
     * fragment instance, even when the checks that follow decide not to show it.
     */
    public boolean ratePromptShown;
    /**
     * Output of the finished job. It is played by the play button and loaded into the inline
     * player by showResultView.
     */
    public Uri videoUri;
    public CircularProgressBar progressBar;
    public View cancelButton;
    public View userReportButton;
    public TextView progressText;
    public PlayerView playerView;
    public View playButton;
    public View retryButton;
    /**
     * Dismissed by SaveJob.onSuccess when it is showing at the moment the export completes.
     */
    public androidx.appcompat.app.d dialog;
    public ViewGroup adContainer;
    /**
     * Set to the job that last succeeded or was cancelled while this fragment was attached.
     */
    public SaveJob lastJob;
    /**
     * Returns res followed by a header line "videoEncoder*videoDecoder*audioEncoder*audioDecoder",
     * then one line for each other available codec. When add is false, "encoder" and "decoder" in
     * names shrink to "e" and "d". The selected video encoder's and decoder's alignment and limits
     * are inserted inline in the header. Example with res "", encoder "OMX.x.e" and decoder
     * "OMX.y.d": pos=7 (the '*' after the encoder) and decIndex=15 (the '*' after the decoder).
     * Inserting 16 characters at 7 moves decIndex to 31, which still sits right behind the
     * decoder. Any exception is recorded and the text built so far is returned.
     */
    @SuppressLint("DefaultLocale")
    public static String describeCodecs(TranscodeTask job, boolean add, String res) {
        StringBuilder resBuilder = new StringBuilder(res);
        try {
            // When add is true, the replace swaps "encoder" for itself and so leaves the name
            // unchanged. The same holds for the decoder replacements below.
            String encoder = job.codecSetup.getVideoEncoderName().replace("encoder", add ? "encoder" : "e");
            TrackMap decoderInfo = job.codecSetup.selectedDecoders;
            String decoder = TextUtils.isEmpty((CharSequence) decoderInfo.video()) ? "" : (String) decoderInfo.video();
            decoder = decoder.replace("decoder", add ? "decoder" : "d");
            TrackMap encoderInfo = job.codecSetup.selectedEncoders;
            // The audio encoder is written as an empty field when no audio entry exists.
            String encoderA = encoderInfo.values.containsKey(TrackType.AUDIO) ? (String) encoderInfo.values.get(TrackType.AUDIO) : "";
            String decoderA = TextUtils.isEmpty((CharSequence) decoderInfo.audio()) ? "" : (String) decoderInfo.audio();
            decoderA = decoderA.replace("decoder", add ? "decoder" : "d");
            if (TextUtils.isEmpty(decoderA)) {
                // A missing audio decoder is written as "Z", so the last header field is never
                // blank.
                decoderA = "Z";
            }
            resBuilder.append(String.format(Locale.US, "%s*%s*%s*%s\n", encoder, decoder, encoderA, decoderA));
            // insert positions right behind the encoder name and the decoder name of the line above
            int pos = res.length() + encoder.length();
            // Skips the encoder name, the '*' and the decoder name, which puts decIndex just
            // behind the decoder.
            int decIndex = pos + decoder.length() + 1;
            for (com.google.android.exoplayer2.mediacodec.MediaCodecInfo codec : job.codecSetup.getVideoEncoders()) {
                String add2 = "";
                // The suffix is "_H" when the codec's g flag is set and "_S" otherwise. It is
                // added only in the detailed (add) form.
                if (add) {
                    add2 = codec.g ? "_H" : "_S";
                }
                MediaCodecInfo.CodecCapabilities capabilities = codec.capabilities;
                String name = codec.name;
                if (capabilities != null) {
                    int w = capabilities.getVideoCapabilities().getWidthAlignment();
                    int h = capabilities.getVideoCapabilities().getHeightAlignment();
                    Integer maxWidth = capabilities.getVideoCapabilities().getSupportedWidths().getUpper();
                    Integer maxHeight = capabilities.getVideoCapabilities().getSupportedHeights().getUpper();
                    Locale locale = Locale.US;
                    // The name is shortened the same way as the header, so only the selected
                    // encoder matches and gets its values inserted inline. Every other encoder
                    // gets a line of its own.
                    if (name.replace("encoder", add ? "encoder" : "e").equals(encoder)) {
                        int len = resBuilder.length();
                        resBuilder.insert(pos, String.format(locale,
                                "%s(%d:%d)(%d,%d)", add2, w, h, maxWidth, maxHeight));
                        // The insertion lies before decIndex, so decIndex moves by the number of
                        // characters inserted.
                        decIndex += resBuilder.length() - len;
                    } else {
                        resBuilder.append(String.format(locale,
                                "%s%s(%d:%d)(%d,%d)\n", name, add2, w, h, maxWidth, maxHeight));
                    }
                } else if (!name.replace("encoder", add ? "encoder" : "e").equals(encoder)) {
                    resBuilder.append(name);
                    resBuilder.append("\n");
                }
            }
            // Audio encoders other than the selected one are appended and tagged "(audio)". When
            // there is no audio entry, the loop runs over an empty list.
            for (com.google.android.exoplayer2.mediacodec.MediaCodecInfo codec : job.codecSetup.availableEncoders.values.containsKey(TrackType.AUDIO) ? (List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo>) job.codecSetup.availableEncoders.values.get(TrackType.AUDIO) : new ArrayList<com.google.android.exoplayer2.mediacodec.MediaCodecInfo>()) {
                if (!codec.name.equals(encoderA)) {
                    resBuilder.append(codec.name);
                    resBuilder.append("(audio)");
                    resBuilder.append("\n");
                }
            }
            for (com.google.android.exoplayer2.mediacodec.MediaCodecInfo codec : (List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo>) job.codecSetup.availableDecoders.values.get(TrackType.VIDEO)) {
                String add2 = "";
                if (add) {
                    add2 = codec.g ? "_H" : "_S";
                }
                MediaCodecInfo.CodecCapabilities capabilities = codec.capabilities;
                String name = codec.name;
                if (capabilities != null) {
                    int w = capabilities.getVideoCapabilities().getWidthAlignment();
                    int h = codec.capabilities.getVideoCapabilities().getHeightAlignment();
                    if (name.replace("decoder", add ? "decoder" : "d").equals(decoder)) {
                        // The decoder's alignment goes right behind its name in the header. No
                        // insertion follows, so decIndex is not moved again.
                        resBuilder.insert(decIndex, String.format(Locale.US, "%s(%d:%d)", add2, w, h));
                    } else {
                        resBuilder.append(String.format(Locale.US, "%s%s(%d:%d)\n", name, add2, w, h));
                    }
                } else if (!name.replace("decoder", add ? "decoder" : "d").equals(decoder)) {
                    resBuilder.append(name);
                    resBuilder.append("\n");
                }
            }
            // Audio decoders are listed only in the detailed form, skipping the selected one.
            if (add) {
                for (com.google.android.exoplayer2.mediacodec.MediaCodecInfo codec : (List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo>) job.codecSetup.availableDecoders.values.get(TrackType.AUDIO)) {
                    if (!codec.name.equals(decoderA)) {
                        resBuilder.append(codec.name);
                        resBuilder.append("\n");
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.getInstance().recordException(e);
        }
        return resBuilder.toString();
    }
    /**
     * Only two callbacks act. A timeline change while the player reports a duration of 0 is
     * recorded as an exception, and player errors are recorded. Every other event is ignored.
     */
    public final PlayerEvents.Listener playerListener = new PlayerEvents.Listener() {
        @Override public final void onPlayerStateChanged(int playbackState, boolean playWhenReady) {}
        @Override public final void onPlayWhenReadyChanged(int v, boolean v1) {}
        @Override public final void onPlaybackParametersChanged(PlaybackSettings playbackParameters) {}
        @Override public final void onPositionDiscontinuity(int reason) {}
        @Override public final void onMediaItemTransition(MediaEntry mediaItem, int reason) {}
        @Override public final void onIsPlayingChanged(boolean isPlaying) {}
        @Override public final void onSeekProcessed() {}
        @Override public final void onShuffleModeEnabledChanged(boolean v) {}
        @Override public final void onRenderedFirstFrame() {}
        @Override public final void onPlaybackSuppressionReasonChanged(int v) {}

        @Override public final void onEvents(PlayerEvents.Events flags) {}
        @Override public final void onRepeatModeChanged(int repeatMode) {}
        @Override public final void onPlaybackStateChanged(int i4) {}
        @Override public final void onStaticMetadataChanged(List metadata) {}
        @Override public final void onTimelineChanged(PlaybackTimeline timeline, int reason) {
            if (player != null && player.getDuration() == 0) {
                CrashReporter.getInstance().recordException(new IllegalStateException("Video duration is 0"));
            }
        }
        @Override public final void onPlayerError(ExoPlaybackException error) {
            CrashReporter.getInstance().recordException(error);
        }
        @Override public final void onIsLoadingChanged(boolean isLoading) {}
        @Override public final void onTracksChanged(TrackGroups trackGroups, TrackSelections trackSelections) {}
    };
    /**
     * Callbacks for one export run. Each instance holds its own task, composition and output URI,
     * and may point back at a SaveFragment. Failures and cancels can spawn a sibling SaveJob that
     * waits in SaveFragment.jobs until it is submitted.
     */
    public static final class SaveJob extends BaseSaveJob {
        /**
         * Reports a run that stopped without finished being set, with err and, when a task exists,
         * the detailed codec report.
         */
        @Override public final void onIncomplete(String err) {
            if (!finished) {
                StringBuilder resBuilder = StringHelper.builder("100 progress end not reached ", err, " ");
                if (task != null) {
                    resBuilder.append(SaveFragment.describeCodecs(task, true, ""));
                }
                CrashReporter.getInstance().recordException(new RuntimeException(resBuilder.toString()));
            }
        }
        @Override public final void onSuccess() {
            SaveFragment.describeCodecs(task, true, "");
            Toast.makeText(App.instance, Strings.gen_successfully_saved, Toast.LENGTH_SHORT).show();
            // Logs the success event with the description of the saved file, then marks the job
            // finished at progress 100 and adds the file to the gallery.
            Analytics.logEventValue("save_done", com.velvavo.videoeditor.VideoFiles.describe(this.outputUri));
            this.finished = true;
            this.progress = 100;
            com.velvavo.videoeditor.VideoFiles.addToGallery(this.outputUri);
            CodecSetup codecs = task.codecSetup;
            // When every listed video encoder is also in invalidEncoders, the short codec report
            // is recorded. With 2 encoders both invalid, 2 == 2 triggers it, and so do 0 encoders
            // with 0 invalid.
            int invalidCodecs = codecs.invalidEncoders.size();
            List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> allCodecs = codecs.getVideoEncoders();
            if (invalidCodecs == allCodecs.size()) {
                String msg = "Codec was selected by system: \n" + SaveFragment.describeCodecs(task, false, "");
                CrashReporter.getInstance().recordException(new IllegalStateException(msg));
            }
            // With a fragment attached, the job leaves the list and hands its output to the
            // fragment. JobTask code 4 is then posted for this job 80 ms later on the main thread.
            // Without a fragment the job stays in the list marked finished, and a later
            // onViewCreated takes its URI and removes it.
            if (this.fragment != null) {
                SaveFragment.jobs.remove(this);
                fragment.lastJob = this;
                fragment.videoUri = this.outputUri;
                new Handler(Looper.getMainLooper()).postDelayed(new JobTask(4, this), 80);
                Dialog dialog = fragment.dialog;
                if (dialog != null && dialog.isShowing()) {
                    fragment.dialog.dismiss();
                }
            }
            // isRetry is set only when a waiting retry job is submitted, so this counts successful
            // retries.
            if (isRetry) {
                Analytics.logEvent("retry_suc");
            }
            VideoComposition src = this.composition;
            // Checks whether any overlay reported being drawn. If none was and the composition has
            // exactly one source, that source's duration is reported in milliseconds (µs / 1000)
            // with the renderer's debug info. The renderer is then released and the composition
            // dropped.
            if (src != null) {
                OverlayRenderer drawer = src.overlayRenderer;
                if (drawer != null) {
                    boolean drawn = false;
                    for (Object ol : (ArrayList) drawer.overlays) {
                        if (((Overlay) ol).wasDrawn()) {
                            drawn = true;
                            break;
                        }
                    }
                    if (!drawn && this.composition.sources.size() == 1) {
                        try {
                            String msg = "No overlays were drawn: " + ((SourceClip) this.composition.sources.get(0)).getDurationUs() / 1000L
                                    + " " + this.composition.overlayRenderer.getDebugInfo();
                            CrashReporter.getInstance().recordException(new IllegalStateException(msg));
                        } catch (Exception e) {
                            // report only, failures are ignored
                        }
                    }
                    this.composition.overlayRenderer.release();
                    this.composition = null;
                }
            }
        }
        @Override public final void onError(Throwable error) {
            error.toString();
            // Picks the user message. A missing image gets its own notice with the exception
            // message. A missing source format names the track kind by ex.y and shows ex.w + 1 "/"
            // ex.x, so w=0 and x=2 reads "1/2". Anything else gets a generic failure toast.
            if (error instanceof ImageNotFoundException) {
                com.velvavo.videoeditor.VideoFiles.showMissingImage(error.getMessage());
            } else if (error instanceof SourceFormatMissingException) {
                SourceFormatMissingException ex = (SourceFormatMissingException)error;
                StringBuilder builder = new StringBuilder();
                    builder.append(App.instance.getString(Strings.error_file_type));
                    builder.append(" - ");
                    builder.append((ex.y == TrackType.VIDEO) ?
                                    App.instance.getString(Strings.exo_track_selection_title_video):
                                    App.instance.getString(Strings.exo_track_selection_title_audio));
                    builder.append(" ");
                    builder.append(ex.w + 1);
                    builder.append("/");
                    builder.append(ex.x);
                String msg = builder.toString();
                Toast.makeText(App.instance, msg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(App.instance, Strings.gen_failed, Toast.LENGTH_SHORT).show();
            }
            // Runs for every failure: hides cancel, shows the user report button, deletes the
            // partial output and removes this job from the list.
            Analytics.logEvent("save_fail");
            if (fragment != null) {
                fragment.cancelButton.setVisibility(View.GONE);
            }
            if (fragment != null) {
                fragment.userReportButton.setVisibility(View.VISIBLE);
            }
            com.velvavo.videoeditor.VideoFiles.delete(outputUri, App.instance);
            SaveFragment.jobs.remove(this);
            VideoComposition src = this.composition;
            // Without a composition, no retry job can be built. The method returns here, skipping
            // the crash reports and leaving the fragment reference set.
            if (src == null) return;
            if (src.isVideoMaker) {
                Analytics.logEvent("video_make_fail");
            }
            CodecSetup codecs = task.codecSetup;
            String dir = "";
            int retryType = -1;
            // A failure whose top stack frame mentions android.media.MediaMuxer marks the
            // composition with muxerFailed. A retry is then built from the same composition,
            // without changing any codec choice.
            StackTraceElement[] trace = error.getStackTrace();
            boolean writeErr = trace.length > 0 &&
                    (trace[0] != null ? trace[0].toString() : "").contains("android.media.MediaMuxer");
            if (writeErr) {
                this.composition.muxerFailed = true;
                TranscodeTask retry = startRetry();
                if (retry != null) {
                    Analytics.logEvent("retry_show");
                    showRetryButton();
                }
            } else {
                boolean handled = false;
                // Decoder retry: allowed only while the decoder comparator is not yet NONE.
                // Because the retry sets it to NONE, a chain of retries switches decoder ordering
                // once. A frame named feedDecoder or drainDecoder anywhere in the trace selects
                // this path.
                if (codecs.decoderComparator != SaveFragment.NONE) {
                    boolean invalidDecoder  = false;
                    for (StackTraceElement t : trace) {
                        String traceStr = t != null ? t.toString() : "";
                        if (traceStr.contains("feedDecoder") || traceStr.contains("drainDecoder")) {
                            invalidDecoder = true;
                            break;
                        }
                    }
                    if (invalidDecoder) {
                        TranscodeTask retry = startRetry();
                        if (retry != null) {
                            Analytics.logEvent("retry_show");
                            retry.codecSetup.decoderComparator = SaveFragment.NONE;
                            showRetryButton();
                        }
                        // Counted as handled even when startRetry returns null, so no other retry
                        // path runs for this failure.
                        handled = true;
                    }
                }
                // Encoder retry works the same way, keyed on the video encoder comparator and on
                // frames named feedEncoder or drainEncoder.
                if (!handled && (Comparator) codecs.encoderComparators.values.get(TrackType.VIDEO) != SaveFragment.NONE) {
                    boolean invalidEncoder  = false;
                    for (StackTraceElement t : trace) {
                        String traceStr = t != null ? t.toString() : "";
                        if (traceStr.contains("feedEncoder") || traceStr.contains("drainEncoder")) {
                            invalidEncoder = true;
                            break;
                        }
                    }
                    if (invalidEncoder) {
                        List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> codecs_ = codecs.getVideoEncoders();
                        // A soft retry needs at least two video encoders that are not in
                        // invalidEncoders. Example: 3 encoders with 2 invalid leaves 1, so the
                        // invalid names are collected for the report and retryWithConfig is tried
                        // instead. With fewer than two encoders in total, nothing is retried.
                        if (codecs_.size() >= 2) {
                            HashSet<String> invalids = codecs.invalidEncoders;
                            ArrayList<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> nonInvalidcodecs = new ArrayList<>();
                            for (com.google.android.exoplayer2.mediacodec.MediaCodecInfo c : codecs_) {
                                if (!invalids.contains(c.name)) {
                                    nonInvalidcodecs.add(c);
                                }
                            }
                            if (nonInvalidcodecs.size() >= 2) {
                                TranscodeTask retry = startRetry();
                                if (retry != null) {
                                    Analytics.logEvent("retry_show");
                                    retry.codecSetup.encoderComparators.put(TrackType.VIDEO, SaveFragment.NONE);
                                    showRetryButton();
                                }
                            } else {
                                StringBuilder sb = new StringBuilder("NO SOFT RETRY! Invalids:");
                                Iterator<String> iterator = invalids.iterator();
                                StringBuilder sb2 = new StringBuilder("[");
                                while (iterator.hasNext()) {
                                    sb2.append(iterator.next());
                                    sb2.append(",");
                                }
                                sb2.append("]");
                                sb.append(sb2.toString());
                                dir = sb.toString();
                                retryWithConfig();
                            }
                        }
                        handled = true;
                    }
                }
                // Unmatched failures retry with a new render configuration only when no other job
                // is left in the list (this one was already removed). Otherwise the user is asked
                // in a dialog to wait for the rest.
                if (!handled) {
                    if (jobs.size() <= 0) {
                        retryWithConfig();
                    } else {
                        retryType = Strings.wait_for_rest;
                    }
                }
            }
            // The dialog needs both a fragment and its activity. A detached job skips it silently.
            if (retryType != -1 && fragment != null) {
                if (fragment.getActivity() != null) {
                    DialogBuilder dialogBuilder = new DialogBuilder(fragment.getActivity(), 0);
                    dialogBuilder.setMessage(retryType);
                    dialogBuilder.setPositiveButton(Strings.button_ok, null).show();
                }
            }
            // The report keeps the original stack trace but carries a message with the error, any
            // "NO SOFT RETRY" text, the progress, the job count and the detailed codec report.
            Throwable report = error;
            if (task != null) {
                StringBuilder sb3 = new StringBuilder("Failed to save: ");
                sb3.append(error.toString());
                sb3.append("\n");
                sb3.append(dir);
                sb3.append(" Progress:");
                sb3.append(this.progress);
                sb3.append(" jobs:");
                sb3.append(SaveFragment.jobs.size());
                sb3.append(" ");
                sb3.append(describeCodecs(task, true, ""));
                RuntimeException e = new RuntimeException(sb3.toString());
                e.setStackTrace(error.getStackTrace());
                report = e;
            }
            CrashReporter.getInstance().recordException(report);
            // Compositions with more than one source get a second report, with progress to four
            // decimals, for example "Progress 0.4237".
            if (this.composition != null && this.composition.sources.size() > 1) {
                String p = String.format(Locale.US, "Progress %.4f", this.progress);
                StringBuilder sb4 = StringHelper.builder("Multiple sources: ", p, " ");
                sb4.append(error.toString());
                Throwable e = new IllegalAccessException(sb4.toString());
                e.setStackTrace(error.getStackTrace());
                CrashReporter.getInstance().recordException(e);
            }
            // Detaches the fragment last, because the steps above still use it.
            this.fragment = null;

        }
        /**
         * Removes the job, then, with a fragment attached, logs the cancel with progress in
         * percent, the codec status text and the composition debug info. For example, progress
         * 0.4237 is logged as "42" followed by those texts.
         */
        @Override public final void onCancel() {
            SaveFragment.jobs.remove(this);
            if (fragment != null) {
                StringBuilder sb = new StringBuilder();
                CodecSetup.Status status = this.task != null ? this.task.codecSetup.status : null;
                if (status != null) {
                    try {
                        sb.append(status.describe());
                    } catch (Exception e) {
                        CrashReporter.getInstance().recordException(e);
                    }
                }
                this.fragment.lastJob = this;
                String s = sb.toString();
                // s is taken before debug info is appended to sb, so only the status text is
                // searched for the two markers.
                boolean cantWritePCM = s.contains("V-T") && s.contains("A-F");
                StringBuilder sb2 = sb.append(this.composition != null ? this.composition.getDebugInfo() : "");
                Analytics.logEventValue("save_cancel", String.valueOf((int) (this.progress * 100)) + sb2.toString());
                // When both markers are present, the stored audio info is logged, and the audio
                // that findAudio matches in the status text is named in a long toast.
                if (cantWritePCM) {
                    if (this.task != null) {
                        Analytics.logEventValue("audio_stuck", this.task.codecSetup.audioInfo);
                    }
                    if (this.composition != null) {
                        AudioData data = this.composition.findAudio(s);
                        if (data != null) {
                            Toast.makeText(App.instance, App.instance.getString(Strings.gen_failed) + " " + data.getDisplayName(), 1).show();
                        }
                    }
                }
                fragment.cancelButton.setVisibility(View.GONE);
                com.velvavo.videoeditor.VideoFiles.delete(this.outputUri, App.instance);
                if (fragment != null) {
                    fragment.userReportButton.setVisibility(View.VISIBLE);
                }
            }
            // After the cancel, a retry is built that keeps the current video encoder name but
            // takes a fresh render mode. With autoRetry set, it is submitted at once and the flag
            // cleared, so only one cancel leads to an immediate rerun. Otherwise the retry button
            // is shown.
            if (this.composition == null) return;
            BaseSaveJob job2 = createRetryJob(task.codecSetup.getVideoEncoderName());
            if (job2 != null) {
                if (autoRetry) {
                    autoRetry = false;
                    job2.future = SaveExecutor.getInstance().submit(job2.task);
                    job2.awaitingRetry = false;
                    job2.isRetry = true;
                    if (fragment != null) fragment.cancelButton.setVisibility(View.VISIBLE);
                } else {
                    Analytics.logEvent("retry_show_cfg");
                    showRetryButton();
                }
            }
        }
        /**
         * p is a fraction: 0.375 sets the bar to 37.5 and the text to "37 %". The first call also
         * logs the short names of the selected video encoder and decoder, once per job.
         */
        @Override public final void onProgress(double p) {
            this.progress = p;
            if (!codecsLogged) {
                codecsLogged = true;
                if (task != null) {
                    CodecSetup codec_ = task.codecSetup;
                    String videoEnc = codec_.getVideoEncoderName().replace("encoder", "e");
                    TrackMap decoderInfo = codec_.selectedDecoders;
                    String videoDec = TextUtils.isEmpty((CharSequence) decoderInfo.video()) ? "" : (String) decoderInfo.video();
                    videoDec = videoDec.replace("decoder", "d");
                    Analytics.logEventValue("video_codecs", videoEnc +"*" + videoDec);
                }
            }
            if (fragment != null) {
                // Without an activity or a bound progress bar, only the job's own progress field
                // is updated.
                if (fragment.getActivity() == null) return;
                CircularProgressBar pb = fragment.progressBar;
                if (pb == null) return;
                pb.setProgress((float)p * 100f);
                TextView progressTxt = fragment.progressText;
                progressTxt.setText(((int) ((float) p * 100f)) + " %");
                if (!fragment.ratePromptShown && p > 0.f) {
                    fragment.ratePromptShown = true;
                    if (fragment.getActivity() == null || fragment.getView() == null || !RatePrompt.shouldShow(fragment.getActivity())) {
                        return;
                    }
                    // Shows the rate view at once when its config is loaded. Otherwise
                    // FragmentTask code 6 for the fragment is queued until the config is ready.
                    if (RateConfig.isReady()) {
                        FrameLayout view = fragment.getView().findViewById(Ids.rate_ctn);
                        RateView.show(view, new RateCallback(fragment));
                    } else {
                        RateConfigLoader.whenReady(new FragmentTask(6, fragment));
                    }
                }
            }
        }
        /**
         * Builds a second job and task from the same composition but does not submit it. The job
         * is marked awaitingRetry and added to the list so the retry button can find it. Returns
         * null, and adds nothing, when startSave returns null.
         */
        public final TranscodeTask startRetry() {
            SaveJob retryJob = new SaveJob();
            TranscodeTask retry = this.composition.startSave(App.instance, retryJob);
            if (retry != null) {
                retryJob.fragment = this.fragment;
                retryJob.task = retry;
                retryJob.awaitingRetry = true;
                SaveFragment.jobs.add(retryJob);
            }
            return retry;
        }
        /**
         * Chooses an encoder from CodecLists.videoEncoders, preferring the one named videoEnc and
         * otherwise taking the first. The composition's render mode is set for that codec and the
         * output size, then a waiting retry job is built as in startRetry. Returns null on an
         * empty list, a null task or any exception, which is recorded.
         */
        public final SaveJob createRetryJob(String videoEnc) {
            com.google.android.exoplayer2.mediacodec.MediaCodecInfo softwareVideoCodec = null;
            ArrayList<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> ac = CodecLists.videoEncoders;
            if (!ac.isEmpty()) {
                boolean found = false;
                Iterator iterator = ac.iterator();
                while (iterator.hasNext()) {
                    softwareVideoCodec = (com.google.android.exoplayer2.mediacodec.MediaCodecInfo) iterator.next();
                    if (softwareVideoCodec.name.equals(videoEnc)) {
                        found = true;
                        break;
                    }
                }
                // After a full pass without a match, the variable holds the last codec, so it is
                // reset to the first.
                if (!found) {
                    softwareVideoCodec = ac.get(0);
                }
            }
            if (softwareVideoCodec != null) {
                try {
                    VideoSize out = this.composition.outputSize;
                    RenderMode renderMode = RenderModes.forCodec(softwareVideoCodec, out.width, out.height);
                    this.composition.setRenderMode(renderMode);
                    SaveJob retryJob = new SaveJob();
                    TranscodeTask retry = this.composition.startSave(App.instance, retryJob);
                    if (retry != null) {
                        retryJob.fragment = this.fragment;
                        retryJob.task = retry;
                        retryJob.awaitingRetry = true;
                        SaveFragment.jobs.add(retryJob);
                        return retryJob;
                    }
                } catch (Exception e) {
                    CrashReporter.getInstance().recordException(e);
                }
            }
            return null;
        }

        /**
         * Clears the ad container and drops the ad when one is shown. Otherwise it only sets
         * hidden on the holder. The retry button is shown in both cases, and nothing happens when
         * no fragment is attached.
         */
        public final void showRetryButton() {
            if (fragment != null) {
                NativeAdHolder holder = fragment.adHolder;
                ViewGroup adContainer = fragment.adContainer;
                zzbwb adView  = holder.ad;
                if (adView != null && adContainer.getChildCount() > 0) {
                    adContainer.setBackgroundColor(0);
                    adContainer.removeAllViews();
                    zzbwb adView4 = holder.ad;
                    if (adView4 != null) {
                        adView4.e();
                        holder.ad = null;
                    }
                } else {
                    holder.hidden = true;
                }
                fragment.retryButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Falls back to the first known encoder when the task reports no encoder name. With an
         * empty list, the name stays empty and createRetryJob returns null, so no button is shown.
         */
        public final void retryWithConfig() {
            String retryEnc = task.codecSetup.getVideoEncoderName();
            if (TextUtils.isEmpty(retryEnc)) {
                ArrayList<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> ac = CodecLists.videoEncoders;
                if (!ac.isEmpty()) {
                    retryEnc = ac.get(0).name;
                }
            }
            SaveJob retry = createRetryJob(retryEnc);
            if (retry != null) {
                Analytics.logEvent("retry_show_cfg");
                showRetryButton();
            }
        }
    }
    /**
     * Switches the screen from progress to result. Requires an activity and a bound view, so it
     * does nothing before onViewCreated.
     */
    public final void showResultView() {
        if (getActivity() == null || progressBar == null) return;
        NativeAdHolder holder = adHolder;
        ViewGroup adContainer = this.adContainer;
        zzbwb adView  = holder.ad;
        if (adView != null && adContainer.getChildCount() > 0) {
            adContainer.setBackgroundColor(0);
            adContainer.removeAllViews();
            zzbwb adView4 = holder.ad;
            if (adView4 != null) {
                adView4.e();
                holder.ad = null;
            }
        } else {
            holder.hidden = true;
        }
        userReportButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        RecyclerView recyclerView = getView().findViewById(Ids.share_apps_list);
        recyclerView.setVisibility(View.VISIBLE);

        // The first entry is the generic "other" option with an empty package name. Installed and
        // enabled share targets follow, labelled by the package manager.
        ArrayList<ShareApp> itemsList = new ArrayList<>();
        String otherOption = getString(Strings.gen_other);
        itemsList.add(new ShareApp(otherOption, ""));

        for (String item : ShareTargets.getPackageNames(getActivity())) {
            Context context = App.instance;
            int flags = PackageHelper.flags;
            boolean enabled = false;
            try {
                // A package that is not installed throws NameNotFoundException, leaving enabled
                // false, so it is skipped.
                enabled = context.getPackageManager().getApplicationInfo(item, 0).enabled;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed, skipped below
            }
            if (enabled) {
                PackageManager packageManager = App.instance.getPackageManager();
                ApplicationInfo applicationInfo;
                try {
                    applicationInfo = packageManager.getApplicationInfo(item, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    applicationInfo = null;
                }
                // A package that disappears between the two lookups gets an empty label.
                String label = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "");
                itemsList.add(new ShareApp(label, item));
            }
        }
        ShareAppsAdapter adapter = new ShareAppsAdapter(itemsList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(App.instance, RecyclerView.HORIZONTAL, false));
        adapter.clickListener = new ShareAppClickListener(this);

        playButton.setVisibility(View.VISIBLE);
        playButton.setOnClickListener(new SaveClickListener(this, 1));
        // A new player is built every time this runs, then given the saved file as its one media
        // item and prepared. The fragment's listener is added before the player is attached to the
        // view.
        player = new VideoPlayer.Builder(App.instance).build();
        Collections.emptyList();
        Collections.emptyMap();
        String mediaId = null;
        List streamKeys = Collections.emptyList();
        List subtitleConfigurations = Collections.emptyList();

        MediaEntry.LocalConfig localConfiguration = null;
        if (videoUri != null) {
            localConfiguration = new MediaEntry.LocalConfig(videoUri, null, null, null, streamKeys, subtitleConfigurations, null);
            mediaId = videoUri.toString();
        }
        // a media id is required
        mediaId.getClass();

        MediaEntry.ClippingConfig clippingProperties = new MediaEntry.ClippingConfig(Long.MIN_VALUE);
        MediaEntry.LiveConfig liveConfiguration = new MediaEntry.LiveConfig(-9223372036854775807L, -9223372036854775807L, -9223372036854775807L, -3.4028235E38f, -3.4028235E38f);
        EntryMetadata mediaMetadata = new EntryMetadata(0);
        player.setMediaItem(new MediaEntry(mediaId, clippingProperties, localConfiguration, liveConfiguration, mediaMetadata));
        player.prepare();
        player.addListener(this.playerListener);
        playerView.setPlayer(player);

        // When the rate view is in the layout, its message is hidden so it does not cover the
        // result.
        View frameLayout = getView() == null ? null : getView().findViewById(Ids.rate_view_root);
        if (frameLayout != null && frameLayout.getParent() != null) {
            frameLayout.findViewById(Ids.rate_msg).setVisibility(View.GONE);
        }
    }
    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.save_component, container, false);
    }
    @Override public final void onClick(View v) {
        // The play button opens the saved file, the retry button submits a waiting job, and the
        // cancel button cancels the running one.
        if (v == playButton) {
            com.velvavo.videoeditor.VideoFiles.playVideo(getActivity(), videoUri);
        } else if (v == retryButton) {
            BaseSaveJob foundJob = null;
            BaseSaveJob job2;
            // The loop keeps overwriting foundJob, so the last job awaiting retry in the list is
            // the one started.
            Iterator iterator2 = jobs.iterator();
            while (iterator2.hasNext()) {
                job2 = (BaseSaveJob)iterator2.next();
                if (job2.awaitingRetry) {
                    foundJob = job2;
                }
            }
            if (foundJob != null) {
                Analytics.logEvent("retry_try");
                foundJob.awaitingRetry = false;
                // Submitting here is the only step that starts a retry built by startRetry or
                // createRetryJob from onError. isRetry lets onSuccess log retry_suc.
                foundJob.future = SaveExecutor.getInstance().submit(foundJob.task);
                foundJob.isRetry = true;
                retryButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                if (sourceInfo != null && getView() != null) {
                    VideoSize out = sourceInfo.outputSize;
                    ((TextView) getView().findViewById(Ids.v_size)).
                            setText(out.width + "x" + out.height);
                }
            }
        } else if (v == cancelButton) {
            if (!jobs.isEmpty()) {
                // Cancels, with interruption, the future of the job that Lists.getFromEnd(1, jobs)
                // returns. A job that was never submitted has no future, and nothing happens.
                Future<Void> task = ((SaveJob) Lists.getFromEnd(1, jobs)).future;
                if (task != null) {
                    task.cancel(true);
                }
            }
        }
    }
    /**
     * Binds the views and sizes the preview from sourceInfo. For 1280x720 the ratio is 1280/720 ≈
     * 1.78.
     */
    @Override public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(Ids.progressBar);
        retryButton = view.findViewById(Ids.retry);
        progressText = view.findViewById(Ids.progress_txt);
        playButton = view.findViewById(Ids.play_btn);
        cancelButton = view.findViewById(Ids.cancel_btn);
        userReportButton = view.findViewById(Ids.user_report);
        adContainer = view.findViewById(Ids.native_ad_container);
        playerView = view.findViewById(Ids.saved_video_view);
        AspectRatioFrameLayout videoRatioContainer = view.findViewById(Ids.exo_content_frame);
        if (sourceInfo != null && videoRatioContainer != null) {
            VideoSize out = sourceInfo.outputSize;
            videoRatioContainer.setAspectRatio((1.f * out.width) / out.height);
            ((TextView)view.findViewById(Ids.v_size)).setText(out.width + "x" + out.height);
        }
        cancelButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        BaseSaveJob activeJob = null;
        BaseSaveJob retryJob = null;
        Uri uriToOpen = null;
        BaseSaveJob job2;
        // Sorts the static jobs. Finished jobs are removed and the URI of the last one is kept.
        // The last waiting job and the last running job are remembered.
        Iterator jobIterator = jobs.iterator();
        while (true) {
            if (!jobIterator.hasNext()) {
                break;
            }
            job2 = (BaseSaveJob)jobIterator.next();
            if (job2.finished) {
                uriToOpen = job2.outputUri;
                jobIterator.remove();
            } else if (job2.awaitingRetry) {
                retryJob = job2;
            } else {
                activeJob = job2;
            }
        }
        // A running job takes priority and gets this fragment for progress updates. Otherwise a
        // finished result is shown. Only when there is neither does a waiting retry get the retry
        // button.
        if (activeJob != null) {
            activeJob.fragment = this;
        } else if (uriToOpen != null) {
            videoUri = uriToOpen;
            showResultView();
        } else {
            if (retryJob != null) {
                retryButton.setVisibility(View.VISIBLE);
                retryJob.fragment = this;
            }
        }
        userReportButton.setOnClickListener(new SaveClickListener(this, 0));

    }
    /**
     * Releases the ad and the player. Waiting retry jobs are discarded along with their renderer
     * and output file, and finished jobs are removed. The for-update clears fragment on every job,
     * removed or not, so running jobs continue detached.
     */
    @Override public final void onDestroyView() {
        super.onDestroyView();
        NativeAdHolder holder = adHolder;
        zzbwb adView  = holder.ad;
        if (adView != null) {
            adView.e();
            holder.ad = null;
        }
        jobs.size();
        // Cleared so that onStart does nothing until a new player exists and onStop sets the flag
        // again.
        needsPrepare = false;
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
        BaseSaveJob job2;
        for (Iterator iterator = jobs.iterator(); iterator.hasNext(); job2.fragment = null) {
            job2 = (BaseSaveJob)iterator.next();
            if (job2.awaitingRetry) {
                VideoComposition src = job2.composition;
                if (src != null) {
                    OverlayRenderer drawer = src.overlayRenderer;
                    if (drawer != null) {
                        drawer.release();
                    }
                }
                com.velvavo.videoeditor.VideoFiles.delete(job2.outputUri, App.instance);
                iterator.remove();
            } else if (job2.finished) {
                iterator.remove();
            }
        }
    }
    @Override public final void onStart() {
        super.onStart();
        // Prepares again only when onStop stopped a player and a result file is known.
        if (needsPrepare && player != null && videoUri != null) {
            needsPrepare = false;
            player.prepare();
        }
    }
    @Override public final void onStop() {
        super.onStop();
        if (player != null) {
            needsPrepare = true;
            // Stops without resetting, and marks the player so onStart prepares it once more.
            player.stop(false);
        }
    }
    @Override public final void onPause() {
        super.onPause();
        // Pauses playback only when the player is actually playing.
        if (player != null && player.isPlaying()) {
            player.setPlayWhenReady(false);
        }
    }
}
