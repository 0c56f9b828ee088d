package com.velvavo.videoeditor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertController;

import b.b.k.i_2;
import b.b.k.j_2;
import b.l.a.q;
import b.x.v;

import com.velvavo.transcoder.App;

import app.editor.overlay.EditorUtils;
import app.editor.core.Analytics;
import app.editor.AppHolder;
import app.editor.DialogButtonListener;
import app.editor.EditHistory;
import app.editor.RatePrompt;
import app.editor.SaveFragment;
import app.editor.VideoExporter;
import app.media.transcode.TranscodeJob;
import app.media.transcode.TranscodeQueue;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Hosts SaveFragment and, on first creation only, starts the export taken from the edit history.
 */
public class SaveActivity extends j_2 {
    public SaveFragment saveFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v.a((Context) this);

        saveFragment = null;
        // After recreation the fragment is found again by its tag. A new fragment and a new export
        // are created only when that lookup fails, so recreation does not queue a second job.
        if (savedInstanceState != null) {
            // find it again after the activity was recreated
            saveFragment = (SaveFragment) t().a("VideoSaveFragment");
        }
        if (saveFragment == null) {
            saveFragment = new SaveFragment();
            b.l.a.j_2 manager = (b.l.a.j_2) t();
            q transaction = new b.l.a.a_2(manager);
            transaction.a(android.R.id.content, saveFragment, "VideoSaveFragment", 1);
            transaction.b();
            SaveFragment fragment = saveFragment;
            Context context = getApplicationContext();
            // pollFirst removes the session, so each session is exported at most once. A missing
            // session is reported and the screen closes.
            VideoExporter session = EditHistory.getInstance().history.pollFirst();
            boolean started = false;
            if (session == null) {
                d.e.d.m.i_2.a().a(new IllegalStateException("Task info is null, check your code"));
            } else {
                fragment.exporter = session;
                SaveFragment.SaveTask task = new SaveFragment.SaveTask();
                TranscodeJob job = session.createJob(context, task);
                Analytics.logEventWithItemName("save_params", session.describeParams());
                if (session.makeVideo) {
                    Analytics.logEvent("video_make");
                }
                if (job != null) {
                    if (session.inputs.size() > 1) {
                        Analytics.logEvent("multiple_inputs");
                    }
                    AppHolder holder = AppHolder.instance;
                    // The job is submitted before the export check. When canRunExport() is false
                    // the future is cancelled at once, but the task is still added to
                    // SaveFragment.tasks.
                    Future<Void> future = TranscodeQueue.getInstance().submit(job);
                    task.job = job;
                    task.future = future;
                    if (!EditorUtils.canRunExport()) {
                        future.cancel(true);
                    }
                    SaveFragment.tasks.add(task);
                }
                // started stays false when there was no session or createJob returned null, and
                // then the activity finishes.
                started = job != null;
            }
            if (!started) finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first removes a visible rate prompt and marks it dismissed. Otherwise, while the
        // latest task has not completed, has not been cancelled and has an output, a confirm
        // dialog is shown instead of leaving.
        SaveFragment fragment = saveFragment;
        if (fragment != null) {
            View root = fragment.getView();
            boolean handled = false;
            if (root != null && fragment.getActivity() != null) {
                View rateView = fragment.getView() != null ? fragment.getView().findViewById(R.id.rate_view_root) : null;
                if (rateView != null) {
                    RatePrompt.markDismissed(App.appContext);
                    ((ViewGroup) rateView.getParent()).removeView(rateView);
                    handled = true;
                } else if (!SaveFragment.tasks.isEmpty()) {
                    List<SaveFragment.SaveTask> tasks = SaveFragment.tasks;
                    SaveFragment.SaveTask task = tasks.get(tasks.size() - 1);
                    // ask before leaving while the last export is still running
                    if (!task.completed && !task.cancelled && task.output != null) {
                        i_2.a_2 builder = new d.e.b.d.x.b_2(fragment.getActivity(), 0);
                        AlertController.b_2 params = builder.a;
                        params.u = null;
                        params.t = R.layout.back_from_save_dialog;
                        params.v = false;
                        DialogInterface.OnDismissListener dismissListener = di -> fragment.onBackDialogDismissed(di);
                        builder.a.o = dismissListener;
                        // The buttons live in the custom layout, so they can only be looked up and
                        // wired after the dialog has been created.
                        i_2 dialog = builder.a();
                        fragment.backDialog = dialog;
                        DialogButtonListener buttons = new DialogButtonListener();
                        dialog.findViewById(R.id.positive_btn).setOnClickListener(buttons);
                        dialog.findViewById(R.id.negative_btn).setOnClickListener(buttons);
                        dialog.findViewById(R.id.dialog_close).setOnClickListener(buttons);
                        buttons.onPositive = () -> fragment.onBackConfirmed(task);
                        buttons.onNegative = () -> fragment.onBackDeclined();
                        buttons.onClose = () -> fragment.onBackDialogClosed();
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
