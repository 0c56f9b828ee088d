/*
 * Feeds a RecyclerView with the drafts found under filesDir/.drafts. loadProjects scans them on a
 * background executor, sizes each one across its draft and media folders, and hands the list to
 * setProjects on the UI thread. setProjects re-sorts the list by the stored sortOrder and
 * refreshes. Each row shows the folder name, thumbnail and size, and routes clicks to the
 * GenericMarker listener: the thumbnail selects the draft, the name asks for rename, and the
 * option button opens a delete, copy or rename popup.
 */
package app.edit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;

import app.colorpicker.AutoWidthPopup;
import app.colorpicker.MenuSpinnerAdapter;
import app.editor.GenericMarker;
import app.editor.background.BackgroundExecutors;
import app.util.FileUtils;
import app.util.ObjectUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A class to populate the projects view.
 */
public class ProjectListAdapter extends RecyclerView.Adapter {

    public Activity activity;
    /**
     * Null until setProjects runs; getItemCount reports 0 until then.
     */
    public List<ProjectInfo> projects;
    /**
     * Must be set before rows are created, because click handlers are attached in createHolder
     * only when it is non-null; holders made earlier never react to clicks.
     */
    public GenericMarker<File> listener;
    /**
     * Remembered so that setProjects can reapply it; sortBy recognises date, name and size.
     */
    public String sortOrder = "date";
    /**
     * Row layout to inflate; it must contain thumb and name views, while option_btn and size_view
     * may be absent.
     */
    public int layoutId;

    public ProjectListAdapter(Activity activity) {
        this.activity = activity;
        this.layoutId = R.layout.project_view;
    }

    public ProjectListAdapter(Activity activity, int layout) {
        this.activity = activity;
        this.layoutId = layout;
    }

    public static class ProjectInfo {
        public File dir;
        /**
         * Total size in bytes of the draft's folders, as summed in loadProjects.
         */
        public long size;

        public ProjectInfo(File dir, long size) {
            this.dir = dir;
            this.size = size;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView name;
        public View optionButton;
        public TextView sizeView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.thumb = itemView.findViewById(R.id.thumb);
            this.name = itemView.findViewById(R.id.name);
            this.optionButton = itemView.findViewById(R.id.option_btn);
            sizeView = itemView.findViewById(R.id.size_view);
        }
    }

    @Override
    public int getItemCount() {
        return projects != null ? projects.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false));

        if (listener != null) {

            holder.thumb.setOnClickListener(v -> {
                // The position is read at click time rather than at bind time, so it stays correct
                // after sortBy reorders the list.
                int pos = holder.getAdapterPosition();
                // NO_POSITION means the holder is no longer bound to an item. Clicks during that
                // time are dropped.
                if (pos == RecyclerView.NO_POSITION) return;

                listener.onSelected(getProject(pos).dir);
            });

            if (holder.optionButton != null) {
                holder.optionButton.setOnClickListener(v -> {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;

                    // The folder is captured when the popup opens, so the chosen action targets
                    // that draft even if the list changes before a pick.
                    final File dir = getProject(pos).dir;

                    MenuSpinnerAdapter menu = new MenuSpinnerAdapter(activity);
                    // The order of these adds sets the action: the handler below maps positions 0,
                    // 1 and 2 to delete, copy and rename, so reordering entries must be mirrored
                    // there; the R.id values play no part in it.
                    menu.add(new MenuSpinnerAdapter.MenuItem2(
                            R.drawable.ic_baseline_delete_24,
                            activity.getString(R.string.gen_delete),
                            null, true, R.id.editor_item_popup_redo
                    ));

                    menu.add(new MenuSpinnerAdapter.MenuItem2(
                            R.drawable.ic_content_copy_black_24dp,
                            activity.getString(android.R.string.copy),
                            null, true, R.id.editor_item_popup_fit
                    ));

                    menu.add(new MenuSpinnerAdapter.MenuItem2(
                            R.drawable.ic_baseline_edit_24,
                            activity.getString(R.string.gen_rename),
                            null, true, R.id.editor_item_popup_pin
                    ));

                    AutoWidthPopup.Builder builder = AutoWidthPopup.createBuilder(activity);
                    builder.anchorView = holder.optionButton;
                    builder.listAdapter = menu;
                    builder.onItemClickListener = (parent1, view, position, id) -> {
                        switch (position) {
                            case 0:
                                listener.onAction("delete", dir);
                                break;
                            case 1:
                                listener.onAction("copy", dir);
                                break;
                            case 2:
                                listener.onAction("rename", dir);
                                break;
                        }
                    };
                    // The cast expects build() to return a ListPopupWindow and throws otherwise.
                    ListPopupWindow lp = (ListPopupWindow) builder.build();
                    lp.show();
                });
            }

            holder.name.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                listener.onAction("rename", getProject(pos).dir);
            });
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        ViewHolder holder = (ViewHolder) h;

        final ProjectInfo info = projects.get(position);
        holder.name.setText(info.dir.getName());

        Picasso.get()
                .load(new File(info.dir, "vid_thumb.po"))
                .into(holder.thumb, null);

        if (holder.sizeView != null) {
            // Sizes below 1 MiB are shown in whole kilobytes and larger ones in megabytes to one
            // decimal: 500000 bytes gives "488 kb" and 3000000 gives "2.9 mb". Locale.US keeps the
            // dot as the decimal separator.
            if (info.size < 1024 * 1024) {
                holder.sizeView.setText(
                        String.format(Locale.US, "%d kb", info.size / 1024));
            } else {
                holder.sizeView.setText(String.format(Locale.US, "%.1f mb", info.size * 1f / (1024 * 1024)));
            }
        }

    }

    /**
     * Sorts the list in place: date newest first, name case-insensitively from A to Z, size
     * largest first. Any other mode keeps the current order but is still stored, and the refresh
     * runs even for a null or empty list.
     */
    public void sortBy(String mode) {
        sortOrder = mode;

        if (!ObjectUtils.isEmpty(this.projects)) {
            if ("date".equals(mode)) {
                Collections.sort(projects, (o1, o2) -> Long.compare(o2.dir.lastModified(), o1.dir.lastModified()));
            } else if ("name".equals(mode)) {
                Collections.sort(projects, (o1, o2) -> String.CASE_INSENSITIVE_ORDER.compare(o1.dir.getName(), o2.dir.getName()));
            } else if ("size".equals(mode)) {
                Collections.sort(projects, (o1, o2) -> Long.compare(o2.size, o1.size));
            }
        }

        notifyDataSetChanged();
    }

    public void setProjects(List<ProjectInfo> files) {
        // The caller's list itself is kept and sorted in place, not copied.
        this.projects = files;
        sortBy(sortOrder);
    }

    public void loadProjects() {
        Task.call(() -> {
            File filesDir = App.application.getFilesDir();
            File drafts = new File(filesDir, ".drafts");
            // File.delete removes only a file or an empty directory and just returns false
            // otherwise.
            new File(drafts, "random2").delete();

            // listFiles returns null when .drafts is missing or unreadable, which yields an empty
            // list.
            File[] files = drafts.listFiles(File::isDirectory);
            List<ProjectInfo> items = new ArrayList<>();

            if (files != null) {
                for (File f : files) {
                    Context context = App.application;
                    long size;
                    if (f != null && f.exists()) {
                        File internalDir = context.getFilesDir();
                        File externalDir = context.getExternalFilesDir(null);
                        // a draft's size is its draft folder plus its media folders
                        long total = 0;
                        total += FileUtils.getFolderSize(f);
                        total += FileUtils.getFolderSize(new File(internalDir, f.getName()));
                        // Adds the external .drafts and media folders when external storage is
                        // available, matching the four folders MediaUtils copies and renames.
                        if (externalDir != null) {
                            total += FileUtils.getFolderSize(new File(new File(externalDir, ".drafts"), f.getName()));
                            total += FileUtils.getFolderSize(new File(externalDir, f.getName()));
                        }
                        size = total;
                    } else {
                        // A null or vanished entry is still listed, with size 0.
                        size = 0L;
                    }
                    items.add(new ProjectInfo(f, size));
                }
            }
            return items;
        }, BackgroundExecutors.executor).continueWith(result -> {
            // Runs on the UI thread because it touches the adapter. setProjects comes before the
            // error check, so a failed scan still refreshes the list with the task's result before
            // the error is recorded.
            setProjects(result.getResult());
            if (result.getError() != null) {
                FirebaseCrashlytics.getInstance().recordException(result.getError());
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public ProjectInfo getProject(int position) {
        // No bounds check; callers pass positions from getAdapterPosition after filtering out
        // NO_POSITION.
        return projects.get(position);
    }
}
