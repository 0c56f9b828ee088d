/*
 * Shows the progress and outcome of a video save handled by SaveService, then offers sharing, a
 * playable preview, retry and error reporting. onCreate binds to SaveService, and the connection
 * sets this activity as the service's mediaTask. The FeedbackListener callbacks then drive the
 * screen: onEncodeFailure takes progress updates, onFileSaved switches to the result view, and
 * onErrorReported or onErrorDismissed show the failure controls. currentTask holds the job in
 * progress and lastTask the one that ended, while failedResult keeps a failure so the retry button
 * can rebuild and requeue its export state. A saved_uri extra on the launching or a new intent
 * opens the result view directly.
 */
package com.velvavo.save;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import app.core.ThemeHelper;

import bolts.Task;

import com.velvavo.project.AudioData;
import com.velvavo.project.MediaData;
import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.MainActivity;
import com.velvavo.videoeditor.PlayerActivity;
import com.velvavo.videoeditor.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.solsavex.addtext.ui.editor.ShareToAppClickReceiver;

import app.ads.AdManager;
import app.ads.NativeAdLoader;
import app.editor.BaseTranscodeTask;
import app.editor.EditHistory;
import app.editor.Analytics;
import app.editor.RateView;
import app.editor.ShareTargets;
import app.editor.StorageUtils;
import app.editor.RatePrompt;
import app.editor.SaveFragment;
import app.editor.VideoExporter;
import save.feedback.ErrorReporter;
import save.feedback.FeedbackListener;
import save.feedback.RatingListener;
import save.feedback.SaveImageAction;
import app.media.engine.error.AdjustmentValues;
import audio.format.range.MinMaxPair;
import com.otaliastudios.transcoder.engine.TrackType;
import app.util.AppUtils;
import app.util.DeviceUtils;
import app.editor.overlay.SocialAdapter;
import app.editor.overlay.SocialItem;
import app.editor.overlay.EditorUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class SaveStatusActivity extends AppCompatActivity implements FeedbackListener, View.OnClickListener {

    public CircularProgressBar progressBar;


    public TextView progressText;

    public View cancelButton;

    public View reportButton;

    public View retryButton;

    public NativeAdLoader adHelper = new NativeAdLoader();

    public ViewGroup nativeAdContainer;

    public FrameLayout previewPlaceholder;

    /**
     * Job whose outcome is on screen; a non-null value makes onFileSaved skip building the result
     * view again.
     */
    public BaseTranscodeTask lastTask;

    /**
     * Job currently reporting progress; null between jobs, which onEncodeFailure uses to detect a
     * job's first update.
     */
    public BaseTranscodeTask currentTask;

    /**
     * Failure kept for the retry button; while set, progress updates are ignored.
     */
    public ErrorReporter failedResult;

    /**
     * Set on the first positive progress and never reset here, so the rating prompt or ad load
     * happens at most once per activity.
     */
    public boolean progressStarted;

    public boolean adPending;

    public SaveService saveService;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            saveService = ((SaveService.LocalBinder) binder).getService();
            // Registers this activity on the service; onServiceDisconnected and onDestroy clear
            // the reference again.
            saveService.mediaTask = SaveStatusActivity.this;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (saveService != null) {
                saveService.mediaTask = null;
                saveService = null;
            }
        }
    };

    // Puts the loaded frame into the preview, or records the loading error
    public static Object showThumbnail(ImageView view, Task task) {
        // A task with neither a result nor an error leaves the image view unchanged.
        if (task.getResult() != null) {
            view.setImageBitmap((Bitmap) task.getResult());
        } else if (task.getError() != null) {
            FirebaseCrashlytics.getInstance().recordException(task.getError());
        }
        return null;
    }

    /**
     * Progress callback with a percentage. The first update of a job fills the resolution label as
     * outputSize min "x" max, for example 1280x720. Every accepted update moves the bar and the
     * text.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onEncodeFailure(int progress, final BaseTranscodeTask task) {
        if (isGone())
            return;

        // Late progress from a failed job would otherwise overwrite the failure controls.
        if (failedResult != null) {
            return;
        }

        // currentTask is cleared by each result callback, so the label is written once per job.
        if (currentTask == null) {
            VideoExporter state = task.state;
            if (state != null) {
                MinMaxPair outputSize = state.outputSize;
                ((TextView) findViewById(R.id.v_size)).setText(outputSize.min + "x" + outputSize.max);
            }
        }
        currentTask = task;

        progressBar.setProgress(progress);
        // If formatting the text fails, the bare number is tried, and a second failure is
        // swallowed so a progress update never throws.
        try {
            progressText.setText(progress + " %");
        } catch (Exception e) {
            try {
                progressText.setText(String.valueOf(progress));
            } catch (Exception ignored) {
            }
        }
        // The first update above 0, for example 1, triggers the one-time extras. When a rating
        // prompt is due, it replaces the ad and is shown only with network. Otherwise, an ad loads
        // once AdManager is ready, or an "ad_no_net" event is logged when offline.
        if (!progressStarted && progress > 0) {
            progressStarted = true;
            if (!isGone()) {
                boolean hasNet = DeviceUtils.isNetworkAvailable(this);
                if (RatePrompt.shouldShowRatePrompt()) {
                    if (hasNet) {
                        RateView.show((FrameLayout) findViewById(R.id.rate_ctn), new RatingListener(SaveStatusActivity.this));// no ad
                    }
                } else {
                    if (!hasNet) {
                        Analytics.logEvent("ad_no_net");
                    } else {
                        AdManager.runWhenReady(() -> adHelper.loadNativeAd(SaveStatusActivity.this, nativeAdContainer));
                    }
                }
            }
        } else if (adPending && progress > 70) {
            NativeAdLoader adHelper = this.adHelper;
            boolean loadFailed = adHelper.loadFailed && adHelper.lastLoadTime > 0 &&
                    (System.currentTimeMillis() - adHelper.lastLoadTime) > 7000;

            if (loadFailed) {
                adPending = false;
                boolean hasNet = DeviceUtils.isNetworkAvailable(this);
                if (hasNet) {
                    adHelper.loadNativeAd(this, nativeAdContainer);
                }
            }
        }
    }


    /**
     * Opens the result view for a file already saved, given as the saved_uri string extra; a null
     * intent or an empty extra does nothing. After delay ms (500 from onCreate, 0 from
     * onNewIntent), the check is dropped if the activity is gone or a job is in progress. lastTask
     * is cleared so onFileSaved does not return early. An ad is loaded only if the container is
     * still empty.
     */
    public final void openSavedVideo(Intent intent, long delay) {
        if (intent == null)
            return;
        String savedUri = intent.getStringExtra("saved_uri");
        if (TextUtils.isEmpty(savedUri))
            return;

        new Handler().postDelayed(() -> {
            if (isGone())
                return;
            if (currentTask != null)
                return;

            lastTask = null;
            onFileSaved(Uri.parse(savedUri));
            if (nativeAdContainer.getChildCount() == 0) {
                adHelper.loadNativeAd(this, nativeAdContainer);
            }
        }, delay);
    }

    /**
     * Every callback checks this before touching views.
     */
    public final boolean isGone() {
        return isDestroyed() || isFinishing();
    }

    /**
     * Success path: moves currentTask into lastTask and swaps the progress controls for the report
     * button, a share row and a tappable preview. If lastTask is already set, the call only clears
     * currentTask, so a repeated success does not add a second preview or replace the adapter.
     */
    @Override
    public void onFileSaved(final Uri uri) {
        if (isGone())
            return;

        if (lastTask != null) {
            currentTask = null;
            return;
        }
        lastTask = currentTask;
        currentTask = null;

        setReportVisible(true);
        setProgressVisible(false);
        setRetryVisible(false);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.share_apps_list);
        recyclerView.setVisibility(View.VISIBLE);
        List<SocialItem> items = new ArrayList<>();
        String otherString = getString(R.string.gen_other);
        SocialItem other = new SocialItem(otherString, "");
        items.add(other);//others app should be put first
        // Only installed packages are listed, in the order ShareTargets returns them, after Other.
        List<String> packages = ShareTargets.getPackageNames((Context) this);
        for (String pkg : packages) {
            if (AppUtils.isAppInstalled(App.application, pkg)) {
                String name = AppUtils.getAppName(App.application, pkg);
                SocialItem item = new SocialItem(name, pkg);
                items.add(item);
            }
        }
        SocialAdapter adapter = new SocialAdapter(items);
        recyclerView.setAdapter(adapter);
        Context context = App.application;
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        // An item with a package shares straight to that app and records the use. The Other item,
        // whose package is empty, goes through the system chooser with a broadcast IntentSender.
        adapter.listener = (item) -> {
            String pkg = item.packageName;
            if (!TextUtils.isEmpty(pkg)) {
                StorageUtils.shareToPackage(uri, this, pkg);
                ShareTargets.recordUse(pkg);
            } else {
                // Mutable, so the chooser can fill in the chosen component; FLAG_MUTABLE exists
                // only from API 31 (S). Request code 0 with FLAG_UPDATE_CURRENT reuses one
                // PendingIntent for every share.
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
                Context context1 = App.application;
                Intent intent = new Intent(context1, ShareToAppClickReceiver.class);
                PendingIntent broadcast = PendingIntent.getBroadcast(context1, 0, intent, flags);
                Intent target = new Intent(Intent.ACTION_SEND);
                target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                StorageUtils.shareMedia(uri, "video/*", this, target, broadcast.getIntentSender());
            }
        };

        FrameLayout con = previewPlaceholder;
        View itemView = LayoutInflater.from(this).inflate(R.layout.video_item, con, false);
        ImageView thumbView = (ImageView) itemView.findViewById(R.id.video_thumb);
        // Reads the first frame off the UI thread. Content URIs are opened through the resolver.
        // Under scoped storage, an IllegalArgumentException on an external_primary URI is retried
        // with the URI from resolveVideoUri. Other schemes use the URI path as a file path. The
        // retriever is closed in finally whether or not a frame was read.
        Task.callInBackground(() -> {
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
            if ("content".equals(uri.getScheme())) {
                try {
                    metadataRetriever.setDataSource(App.application, uri);
                } catch (IllegalArgumentException e) {
                    if (StorageUtils.isScopedStorage() && uri.toString().contains("external_primary")) {
                        Uri pathUri = StorageUtils.resolveVideoUri(App.application, uri);
                        if (pathUri != null)
                            metadataRetriever.setDataSource(App.application, pathUri);
                    }
                }
            } else {
                metadataRetriever.setDataSource(uri.getPath());
            }
            Bitmap bitmap = metadataRetriever.getFrameAtTime(0L);
            return bitmap;
            } finally {
            EditorUtils.closeQuietly(metadataRetriever);
            }
        }).continueWith(new SaveImageAction(thumbView), Task.UI_THREAD_EXECUTOR);
        itemView.setOnClickListener(view -> {
            Intent i = new Intent(this, PlayerActivity.class);
            i.putExtra("path", uri.toString());
            // Tapping the preview plays the saved file, passing its URI string as the path extra.
            startActivityForResult(i, 101);
        });
        con.addView(itemView);
    }

    /**
     * Failure path: moves the job into lastTask, keeps the result for retry, and shows the report
     * and retry buttons. When the error is an AdjustmentValues with a mediaUri, video clips are
     * searched first, then audio. The first match gets SaveErrors.showSourceError with its list
     * size and index; for example, the third of five clips passes 5 and 2. If nothing matches, no
     * dialog is shown.
     */
    @Override
    public void onErrorReported(final ErrorReporter result) {
        if (isGone())
            return;

        lastTask = currentTask;
        currentTask = null;

        failedResult = result;
        setProgressVisible(false);
        setReportVisible(true);
        setRetryVisible(true);
        if (isDestroyed()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        Throwable error = result.error;
        if (error instanceof AdjustmentValues) {
            AdjustmentValues e = (AdjustmentValues) error;
            String tag = e.mediaUri;
            VideoExporter state = result.task.state;
            if (!TextUtils.isEmpty(tag) && state != null) {
                for (MediaData clip : state.mediaList) {
                    if (tag.equals(clip.getMediaUri())) {
                        SaveErrors.showSourceError(this, state.mediaList.size(), state.mediaList.indexOf(clip), TrackType.VIDEO);
                        return;
                    }
                }
                for (AudioData aud : state.audioList) {
                    if (tag.equals(aud.getMediaUri())) {
                        SaveErrors.showSourceError(this, state.audioList.size(), state.audioList.indexOf(aud), TrackType.AUDIO);
                        break;
                    }
                }
            }
        }

    }

    /**
     * If the task's finished flag is set, the flag is reset and the screen is left as is.
     * Otherwise, this shows the same failure state as onErrorReported, without the source lookup.
     */
    @Override
    public void onErrorDismissed(final ErrorReporter result) {
        if (isGone())
            return;

        BaseTranscodeTask task = result.task;
        if (task.finished) {
            task.finished = false;
            return;
        }

        lastTask = currentTask;
        currentTask = null;

        failedResult = result;
        setProgressVisible(false);
        setReportVisible(true);
        setRetryVisible(true);
    }

    public final void setProgressVisible(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * INVISIBLE rather than GONE keeps the report button's layout space, unlike the cancel and
     * retry buttons.
     */
    public final void setReportVisible(boolean visible) {
        reportButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public final void setRetryVisible(boolean visible) {
        retryButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * An open rating view takes the back press: the prompt is postponed and the view removed, so
     * the activity closes only on a later press.
     */
    @Override
    public void onBackPressed() {
        View ratingView = findViewById(R.id.rate_view_root);
        if (ratingView != null) {
            RatePrompt.postponeRatingHalf(App.application);
            ViewGroup parent = (ViewGroup) ratingView.getParent();
            parent.removeView(ratingView);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == retryButton) {
            ErrorReporter result = failedResult;
            if (result == null)
                return;
            // The export state is rebuilt from the failure. failedResult is cleared before the
            // null check, so a rebuild that returns null cannot be retried again.
            VideoExporter state = result.createReport(false);
            this.failedResult = null;
            if (state == null) {
                return;
            }
            state.revision = 0;
            lastTask = null;
            Analytics.logEventWithItemName("retry_try", state.tag);
            setRetryVisible(false);
            setProgressVisible(true);
            setReportVisible(false);
            // The rebuilt state, with revision reset to 0, is put at the head of EditHistory's
            // history.
            EditHistory.getInstance().history.addFirst(state);

            // A bound service starts the next job only when idle; an unbound activity starts the
            // service and binds to it again.
            if (saveService != null) {
                if (saveService.currentJob == null)
                    saveService.startNextJob();
            } else {
                StorageUtils.startSaveService(this);
                bindService(new Intent(this, SaveService.class), serviceConnection, 0);
            }
        } else if (v == cancelButton) {
            // Cancelling needs the bound service and a running job with a pending task;
            // cancel(true) allows interrupting it.
            if (saveService != null && currentTask != null && currentTask.pendingTask != null) {
                Analytics.logEvent("cancel_click");
                currentTask.pendingTask.cancel(true);
            }
        } else if (v == reportButton) {
            // Before the feedback email opens, a non-fatal exception records completion, URI state
            // and codec details of the last job. The email opens even when there is no last job.
            if (lastTask != null) {
                String report = SaveFragment.codecReport(lastTask.callback, true, "NEW ");
                StringBuilder sb = new StringBuilder();
                sb.append("REPORT Completed = ").append(lastTask.prepared).append(",")
                        .append(StorageUtils.describeUriState(lastTask.uri)).append(" ").append(report);
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException(sb.toString()));
            }
            StorageUtils.sendFeedbackEmail(this);
        } else if (v.getId() == R.id.home_btn) {
            Analytics.logEvent("home_click");
            Intent intent = new Intent(this, MainActivity.class);
            // Clears the task so MainActivity becomes the only screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme((Context) this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.save_component_new);
        // Views are looked up and listeners set before openSavedVideo and the service binding,
        // because both can lead to callbacks that use them.
        progressBar = (CircularProgressBar) findViewById(R.id.progressBar);
        retryButton = findViewById(R.id.retry);
        progressText = (TextView) findViewById(R.id.progress_txt);
        cancelButton = findViewById(R.id.cancel_btn);
        reportButton = findViewById(R.id.user_report);
        nativeAdContainer = (ViewGroup) findViewById(R.id.native_ad_container);
        previewPlaceholder = (FrameLayout) findViewById(R.id.preview_placeholder);
        retryButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);

        View homeButton = findViewById(R.id.home_btn);

        homeButton.setOnClickListener(this);
        Intent intent = getIntent();
        openSavedVideo(intent, 500);

        // Flag 0 omits BIND_AUTO_CREATE, so the connection completes only while SaveService is
        // running.
        bindService(new Intent(this, SaveService.class), serviceConnection, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adHelper.destroy();
        // Detaches from the service so it no longer holds the destroyed activity.
        if (saveService != null) {
            saveService.mediaTask = null;
            saveService = null;
        }
        // A failure left on screen has its export state's tracks cleared before the reference is
        // dropped.
        if (failedResult != null) {
            BaseTranscodeTask task = failedResult.task;
            if (task != null) {
                VideoExporter state = task.state;
                if (state != null && state.tracks != null) {
                    state.tracks.clear();
                }
            }
            failedResult = null;
        }
        // bindService is always called in onCreate, so the connection is always unbound here.
        unbindService(serviceConnection);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent with a saved_uri shows its result without delay.
        openSavedVideo(intent, 0);
    }
}
