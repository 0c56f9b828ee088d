/*
 * Hosts SaveFragment and starts the export of the next editing session. On first creation it adds
 * the fragment under the tag "VideoSaveFragment" and takes the first VideoExporter from
 * EditHistory. It then asks that exporter for TranscoderOptions, submits them to Transcoder and
 * records the resulting SaveJob in the static SaveFragment.jobs list. When the activity is
 * recreated it only finds the existing fragment again. onBackPressed checks that fragment and the
 * last job to decide whether back dismisses a rating prompt, asks for confirmation or leaves
 * normally.
 */
package com.velvavo.videoeditor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.core.ThemeHelper;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.velvavo.transcoder.App;

import app.editor.overlay.EditorUtils;
import app.editor.Analytics;
import app.editor.AppHolder;
import app.editor.DialogButtonListener;
import app.editor.EditHistory;
import app.editor.RatePrompt;
import app.editor.SaveFragment;
import app.editor.VideoExporter;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderOptions;

import java.util.List;
import java.util.concurrent.Future;

public class SaveActivity extends AppCompatActivity {
    public SaveFragment saveFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme((Context) this);

        saveFragment = null;
        if (savedInstanceState != null) {
            // find it again after the activity was recreated
            saveFragment = (SaveFragment) getSupportFragmentManager().findFragmentByTag("VideoSaveFragment");
        }
        // If no fragment was found after recreation, a new one is added and a new session is taken
        // from the history, exactly as on first start.
        if (saveFragment == null) {
            saveFragment = new SaveFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, saveFragment, "VideoSaveFragment");
            transaction.commit();
            SaveFragment fragment = saveFragment;
            Context context = getApplicationContext();
            // pollFirst removes the session from the history. A null result means the history was
            // empty, which is reported and ends the activity.
            VideoExporter session = EditHistory.getInstance().history.pollFirst();
            boolean started = false;
            if (session == null) {
                FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Task info is null, check your code"));
            } else {
                fragment.session = session;
                // The SaveJob is passed to export before it has a callback or future; both are
                // filled in only after transcode returns.
                SaveFragment.SaveJob task = new SaveFragment.SaveJob();
                TranscoderOptions job = session.export(context, task);
                Analytics.logEventWithItemName("save_params", session.describe());
                if (session.hasImage) {
                    Analytics.logEvent("video_make");
                }
                // A null job means export produced nothing to transcode, so nothing is submitted
                // and no SaveJob is recorded.
                if (job != null) {
                    if (session.mediaList.size() > 1) {
                        Analytics.logEvent("multiple_inputs");
                    }
                    AppHolder holder = AppHolder.instance;
                    // The job is submitted before the export check. When canRunExport() is false
                    // the future is cancelled at once, but the task is still added to
                    // SaveFragment.jobs.
                    Future<Void> future = Transcoder.getInstance().transcode(job);
                    task.callback = job;
                    task.pendingTask = future;
                    if (!EditorUtils.canRunExport()) {
                        future.cancel(true);
                    }
                    // jobs is static, so the recorded task outlives this activity instance and is
                    // what onBackPressed inspects.
                    SaveFragment.jobs.add(task);
                }
                // started stays false when there was no session or export returned null, and
                // then the activity finishes.
                started = job != null;
            }
            if (!started) finish();
        }
    }

    /**
     * Back is consumed in two cases. If a rating view is on screen, the prompt is postponed and
     * the view removed. If the last recorded job is still running with a uri set, the leave dialog
     * opens. In every other case, including no fragment or no fragment view, the default back
     * handling runs.
     */
    @Override
    public void onBackPressed() {
        SaveFragment fragment = saveFragment;
        if (fragment != null) {
            View root = fragment.getView();
            boolean handled = false;
            if (root != null && fragment.getActivity() != null) {
                View rateView = fragment.getView() != null ? fragment.getView().findViewById(R.id.rate_view_root) : null;
                if (rateView != null) {
                    RatePrompt.postponeRatingHalf(App.appContext);
                    ((ViewGroup) rateView.getParent()).removeView(rateView);
                    handled = true;
                } else if (!SaveFragment.jobs.isEmpty()) {
                    List<SaveFragment.SaveJob> tasks = SaveFragment.jobs;
                    // Only the most recently added job is checked; earlier entries in jobs do not
                    // affect back handling.
                    SaveFragment.SaveJob task = tasks.get(tasks.size() - 1);
                    // ask before leaving while the last export is still running
                    if (!task.finished && !task.failed && task.uri != null) {
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.getActivity(), 0);
                        builder.setView(R.layout.back_from_save_dialog);
                        DialogInterface.OnDismissListener dismissListener = di -> fragment.onDialogDismissed(di);
                        builder.setOnDismissListener(dismissListener);
                        AlertDialog dialog = builder.show();
                        fragment.dialog = dialog;
                        // All three buttons share one DialogButtonListener. Its actions are
                        // assigned after the click listeners are attached, which works because
                        // clicks arrive later on the main thread. Retry hands the same task back
                        // to the fragment.
                        DialogButtonListener buttons = new DialogButtonListener();
                        dialog.findViewById(R.id.positive_btn).setOnClickListener(buttons);
                        dialog.findViewById(R.id.negative_btn).setOnClickListener(buttons);
                        dialog.findViewById(R.id.dialog_close).setOnClickListener(buttons);
                        buttons.positiveAction = () -> fragment.onRetryChosen(task);
                        buttons.negativeAction = () -> fragment.onBackToEditorChosen();
                        buttons.closeAction = () -> fragment.hideDialog();
                        handled = true;
                    }
                }
            }
            if (handled) {
                return;
            }
        }
        super.onBackPressed();
    }
}
