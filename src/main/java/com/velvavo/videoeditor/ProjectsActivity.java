/*
 * Lists saved editing projects in a two-column grid and handles opening, renaming, copying and
 * deleting them. onCreate builds a ProjectListAdapter whose setProjects override sorts each new
 * list and refreshes the total-size label, then installs a GenericMarker listener that sends a tap
 * to openProject and the actions "delete", "copy" and "rename" to their handlers. Rename and copy
 * run MediaUtils calls on BackgroundExecutors.executor and continue on the UI thread. There the
 * list is reloaded, and a failure is shown as a toast and reported to Crashlytics. The sort button
 * cycles the adapter through size, name and date order.
 */
package com.velvavo.videoeditor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ThemeHelper;

import bolts.Task;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.velvavo.transcoder.App;

import app.edit.MediaUtils;
import app.edit.ProjectListAdapter;
import app.editor.Analytics;
import app.editor.GenericMarker;
import app.editor.StorageUtils;
import app.editor.background.BackgroundExecutors;
import app.editor.overlay.EditorUtils;
import app.util.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class ProjectsActivity extends AppCompatActivity {
    /**
     * Public so the static showRenameDialog can reload the list through it after a move finishes.
     */
    public ProjectListAdapter adapter;
    public RecyclerView projectsView;
    /**
     * Shows the summed size of all listed projects; hidden while the list is empty.
     */
    public TextView totalSizeView;

    /**
     * Builds the rename dialog with the current name preselected. OK moves the draft on a
     * background thread and reloads the list whatever the outcome. An empty name or the unchanged
     * name closes the dialog without doing anything.
     */
    public static void showRenameDialog(ProjectsActivity activity, Context context, File project) {
        View content = LayoutInflater.from(context).inflate(R.layout.edit_dialog_layout, null);
        EditText editor = content.findViewById(R.id.edit_text);
        editor.setText(project.getName());
        editor.setSelection(project.getName().length());
        editor.selectAll();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.gen_rename);
        builder.setView(content)
            .setPositiveButton(R.string.gen_ok, (dialog, which) -> {
                String newName = editor.getText() != null? editor.getText().toString() : "";
                if (!TextUtils.isEmpty(newName) && !newName.equals(project.getName())) {
                    // Name clashes are checked against the .drafts folder in internal storage. A
                    // clash only shows a toast, so nothing is moved.
                    File draftsDir = new File(activity.getFilesDir(), ".drafts");
                    if (new File(draftsDir, newName).exists()) {
                        Toast.makeText(context, R.string.project_exists, Toast.LENGTH_LONG).show();
                    } else {
                        // The background call gets the application context from App.appContext
                        // rather than the activity or dialog context.
                        Context appContext = App.appContext;
                        String targetName = editor.getText().toString();
                        Task.call(() -> MediaUtils.moveDraft(appContext, project, targetName), BackgroundExecutors.executor)
                                .continueWith(t -> {
                                    activity.adapter.loadProjects();
                                    // A null or false result counts as failure. A non-null t.getError()
                                    // is passed on separately, so a failure can both show a toast
                                    // and be reported.
                                    if (t.getResult() == null || !t.getResult()) {
                                        Toast.makeText(activity, R.string.gen_failed, Toast.LENGTH_SHORT).show();
                                    }
                                    if (t.getError() != null)
                                        FirebaseCrashlytics.getInstance().recordException(t.getError());
                                    return null;
                                }, Task.UI_THREAD_EXECUTOR);
                    }
                }
            })
            .setNegativeButton(R.string.gen_cancel, null)
            .show();
        // The keyboard is requested 50 ms after the dialog is shown, and only if the content view
        // still has a parent, that is, the dialog was not dismissed in that time.
        content.postDelayed(() -> { if (content.getParent() != null) EditorUtils.showKeyboard(editor); }, 50);
    }

    /**
     * Starts EditorActivity with the project's folder name under "project_name" and finishes this
     * screen, so going back from the editor does not return here.
     */
    public static void openProject(ProjectsActivity activity, File project) {
            Analytics.logEventWithItemName("media_provider", "project " + project.getName());
            Intent intent = new Intent(activity, EditorActivity.class);
            intent.putExtra("project_name", project.getName());
            activity.startActivity(intent);
            activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyTheme((Context) this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.projects_screen);

        findViewById(R.id.arrow_back).setOnClickListener(o -> finish());

        totalSizeView = findViewById(R.id.all_size_view);
        projectsView = findViewById(R.id.rv);
        // setProjects is overridden so that each new list is first sorted by the current
        // sortOrder, and the total-size label is then recomputed from the sorted items.
        adapter = new ProjectListAdapter(this, R.layout.rv_project_item) {
            @Override
            public void setProjects(List<ProjectInfo> projects) {
                this.projects = projects;
                sortBy(sortOrder);
                ProjectsActivity ctx = ProjectsActivity.this;
                if (ctx.adapter.getItemCount() > 0) {
                    long size = 0;
                    for (int i = 0; i < ctx.adapter.getItemCount(); i++)
                        size += ctx.adapter.getProject(i).size;
                    ctx.totalSizeView.setVisibility(View.VISIBLE);
                    // Below 1048576 bytes the size is shown in whole kilobytes by integer
                    // division, otherwise in megabytes with one decimal. Example: 500000 bytes
                    // reads "488 kb", 3000000 reads "2.9 mb", and exactly 1048576 reads "1.0 mb".
                    // Locale.US keeps the decimal point a dot.
                    if (size < 1024*1024)
                        ctx.totalSizeView.setText(String.format(Locale.US, "%d kb", size / 1024));
                    else ctx.totalSizeView.setText(String.format(Locale.US, "%.1f mb", (size * 1f / 1048576)));
                } else {
                    ctx.totalSizeView.setVisibility(View.GONE);
                }
            }
        };
        adapter.loadProjects();
        // Taps open the project. Actions are matched by exact string, and any other action string
        // is ignored.
        adapter.listener = new GenericMarker<File>() {
            @Override
            public void onSelected(File file) {
                openProject(ProjectsActivity.this, file);
            }

            @Override
            public void onAction(String s, File file) {
                // Actions that arrive after the activity began finishing or was destroyed are
                // dropped, so no dialog or task is started for a dead window.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if("delete".equals(s)) {
                    MaterialAlertDialogBuilder warn = new MaterialAlertDialogBuilder(ProjectsActivity.this, 0);
                    warn.setTitle(R.string.gen_warning);
                    warn.setMessage(R.string.gen_are_you_sure_delete);
                    warn.setPositiveButton(R.string.gen_yes, (a,aa) -> {
                        Context context = getApplicationContext();
                        // Confirming removes the project folder itself, then any same-named folder
                        // in internal files, in external .drafts and in the external files root.
                        // The external paths are skipped when getExternalFilesDir returns null. A
                        // null or missing file deletes nothing, but the list is still reloaded.
                        if (file != null && file.exists()) {
                            File docDir = context.getFilesDir();
                            File folder = context.getExternalFilesDir(null);
                            // draft folders
                            FileUtils.deleteRecursive(file);
                            FileUtils.deleteRecursive(new File(docDir, file.getName()));
                            // ext storage
                            if (folder != null) {
                                FileUtils.deleteRecursive(new File(new File(folder, ".drafts"), file.getName()));
                                FileUtils.deleteRecursive(new File(folder, file.getName()));
                            }
                        }
                        adapter.loadProjects();
                    }).setNegativeButton(R.string.gen_no, null).show();
                } else if ("copy".equals(s)) {
                    Context appContext = App.appContext;
                    // The copy's name is chosen on the UI thread before the background copy
                    // starts.
                    String copyName = StorageUtils.uniqueFileName(file);
                    Task.call(() -> MediaUtils.copyDraft(appContext, file, copyName), BackgroundExecutors.executor)
                            .continueWith(t -> {
                                adapter.loadProjects();
                                if (t.getResult() == null || !t.getResult()) {
                                    Toast.makeText(ProjectsActivity.this, R.string.gen_failed, Toast.LENGTH_SHORT).show();
                                } else if ("date".equals(adapter.sortOrder)) {
                                    projectsView.scrollToPosition(0);
                                }
                                if (t.getError() != null)
                                    FirebaseCrashlytics.getInstance().recordException(t.getError());
                                return null;
                            }, Task.UI_THREAD_EXECUTOR);
                } else if ("rename".equals(s)) {
                    showRenameDialog(ProjectsActivity.this, ProjectsActivity.this, file);
                }
            }
        };

        projectsView.setAdapter(adapter);
        projectsView.setLayoutManager(new GridLayoutManager(this, 2));
        // sort
        final String[] sortKeys = {"size", "name", "date"};
        findViewById(R.id.action_sort).setOnClickListener(new View.OnClickListener() {
            // Each tap takes the next key from sortKeys, starting with size: taps 1, 2, 3 and 4
            // sort by size, name, date and size again. The counter lives in this listener, not in
            // the adapter's sortOrder.
            public int clickCount = 0;
            @Override
            public void onClick(View v) {
                adapter.sortBy(sortKeys[clickCount++ % 3]);
            }
        });
    }
}
