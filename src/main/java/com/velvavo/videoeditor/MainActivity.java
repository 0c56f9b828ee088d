/*
 * Home screen of a video editor that shows a horizontal grid of recent device videos, a list of
 * saved projects, and buttons that open a media picker for plain editing, slideshows or adding
 * text. Picker results come back through onActivityResult and are turned into MediaData by
 * createMediaData. openRecent does the same for a single recent video, and both paths end in
 * openEditor, which starts EditorActivity. Storage access is checked by ensurePermission before
 * any media action, and loadRecents runs either at once when access is held or from
 * onRequestPermissionsResult once it is granted. needsRefresh is set whenever another screen is
 * opened, so onStart reloads the project list once on return.
 */
package com.velvavo.videoeditor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearSnapHelper;

import app.core.ThemeHelper;

import bolts.Task;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.RequestCreator;
import com.zhihu.matisse.engine.impl.PicassoRequests;

import com.velvavo.project.MediaData;
import com.velvavo.transcoder.App;
import com.velvavo.transcoder.CropParams;
import com.velvavo.transcoder.TrimParams;

import app.RendererFactory;
import app.edit.ProjectListAdapter;
import app.editor.background.PlaybackStopListener;
import app.editor.background.PlayerTimeoutTask;
import app.editor.Analytics;
import app.editor.MediaItem;
import app.editor.SeekListener;
import app.editor.StorageUtils;
import app.editor.TimeSelectListener;
import app.editor.overlay.ActivityClickListener;
import app.editor.overlay.EditorUtils;
import app.editor.overlay.RecreateClickListener;
import app.util.ObjectUtils;
import common.ValueHolder;
import app.media.player.MimeTypes;
import app.media.player.probe.model.VideoInfo;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.MediaMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Grid of recent videos; loadRecents replaces its adapter each time it runs.
     */
    public RecyclerView recentsView;
    /**
     * Made visible when a recent video is tapped in loadRecents and hidden again by openRecent.
     */
    public View progressView;

    /**
     * Rows of the horizontal recents grid: 1 on small screens, 2 otherwise. The snap helper also
     * uses it as the number of positions in one column.
     */
    public int spanCount;
    public ProjectListAdapter projectsAdapter;

    /**
     * One-shot flag set whenever an editor or the projects screen is started from here; onStart
     * clears it and reloads the projects.
     */
    public boolean needsRefresh;

    /**
     * REQUEST_READ_STORAGE is the permission request code. The other four are activity result
     * codes, and the picker codes also choose the source label passed to the editor.
     */
    private static final int REQUEST_READ_STORAGE = 1;
    private static final int REQUEST_OPEN_GALLERY = 2;
    private static final int REQUEST_SLIDESHOW = 3;
    private static final int REQUEST_ADD_TEXT = 4;
    private static final int REQUEST_OPEN_SETTINGS = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme((Context) this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        recentsView = findViewById(R.id.video_recents);
        progressView = findViewById(R.id.progress);

        // Masks out the size class of screenLayout. SCREENLAYOUT_SIZE_SMALL gives one row, and
        // normal, large or xlarge screens give two.
        spanCount = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL ? 1 : 2;
        // In a horizontal grid, positions fill the spanCount rows top to bottom before moving to
        // the next column, so one column holds spanCount consecutive positions.
        recentsView.setLayoutManager(new GridLayoutManager(this, spanCount, LinearLayoutManager.HORIZONTAL, false));
        // The snap target jumps a fixed number of columns away from the column shown
        new LinearSnapHelper() {

            // Holds the position a fling starts from, then the snap target it returned; not a span
            // count. It starts at spanCount.
            public int lastSpanCount = spanCount;

            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager lm, int velocityX, int velocityY) {
                // The base helper picks a target from the fling velocity; it can be NO_POSITION.
                int result = super.findTargetSnapPosition(lm, velocityX, velocityY);
                // A drag may have moved the list since the last fling, so the jump starts from the
                // item shown at the snap point; an empty list has none and keeps NO_POSITION.
                View shown = findSnapView(lm);
                if (shown == null) return result;
                lastSpanCount = lm.getPosition(shown);
                // Every fling moves exactly three columns, which is 3 * spanCount positions, and
                // stops at either end of the list. With spanCount 2 and position 2 shown, a forward
                // fling gives 2 + 8 - 2 = 8 and a backward fling from 8 gives 2 + (8 - 8) = 2. A
                // result equal to the position shown is kept.
                if (result > lastSpanCount) {
                    result = Math.min(lastSpanCount + spanCount * 4 - spanCount, lm.getItemCount() - 1);
                } else if (lastSpanCount > result) {
                    result = Math.max(spanCount + (lastSpanCount - spanCount * 4), 0);
                }
                lastSpanCount = result;
                return result;
            }
        }.attachToRecyclerView(recentsView);
        // Without access, ensurePermission starts the request and onRequestPermissionsResult loads
        // the recents once it is granted.
        if (ensurePermission()) {
            loadRecents();
        }

        findViewById(R.id.open_gallery).setOnClickListener(view -> {
            if (ensurePermission()) {
                // The selection arrives in onActivityResult under REQUEST_OPEN_GALLERY and reaches
                // the editor labelled chooser_n.
                StorageUtils.startPicker(MainActivity.this, REQUEST_OPEN_GALLERY, true);
            }
        });

        // Settings reports the current dark theme flag under dark_t. A RESULT_OK reply makes
        // onActivityResult recreate this activity.
        findViewById(R.id.app_settings).setOnClickListener(view ->
                startActivityForResult(new Intent(this, AppInfoActivity.class)
                        .putExtra("dark_t", ThemeHelper.isDarkTheme()), REQUEST_OPEN_SETTINGS));

        findViewById(R.id.slide_show_hot).setOnClickListener(view -> {
            if (ensurePermission()) {
                Analytics.logEvent("slide_show_hot");
                // Returns under REQUEST_SLIDESHOW, so the editor receives the source slide_show.
                StorageUtils.startPicker(MainActivity.this, 100, REQUEST_SLIDESHOW, "");
            }
        });
        ((Button) findViewById(R.id.text_hot)).setText(getResources().getString(R.string.gen_add) + " " + getResources().getString(R.string.gen_text));
        findViewById(R.id.text_hot).setOnClickListener(view -> {
            if (ensurePermission()) {
                Analytics.logEvent("text_hot");
                StorageUtils.startPicker(MainActivity.this, REQUEST_ADD_TEXT, true);
            }
        });

        // Fetches and activates the remote config, then shows the configured logo name
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The continuation runs on the main thread once the fetch finishes, whether it succeeded
        // or failed. getString then reads whatever values are active at that point.
        remoteConfig.fetchAndActivate()
                .continueWith(TaskExecutors.MAIN_THREAD, task -> {
                    // When no value is set the string is empty, and the logo keeps its layout
                    // text.
                    String storedLogo = remoteConfig.getString("logo_name");
                    if (!TextUtils.isEmpty(storedLogo)) {
                        ((TextView) findViewById(R.id.logo_name)).setText(storedLogo);
                    }

                    return null;
                });

        RecyclerView projectsList = findViewById(R.id.projects_list);
        // Anonymous subclass that opens a project on tap and hides the projects title while the
        // list is empty.
        projectsAdapter = new ProjectListAdapter(MainActivity.this) {
            @Override
            public ProjectListAdapter.ViewHolder createHolder(ViewGroup parent, int viewType) {
                ProjectListAdapter.ViewHolder r = super.createHolder(parent, viewType);
                r.itemView.setOnClickListener(view -> {
                    // NO_POSITION is dropped, so getProject is never called with it.
                    int pos = r.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    if (MainActivity.this.ensurePermission()) {
                        // A saved project is opened by its directory name only, without media data
                        // or a source label.
                        File dir = getProject(pos).dir;
                        Analytics.logEventWithItemName("media_provider", "project " + dir.getName());
                        Intent edit = new Intent(MainActivity.this, EditorActivity.class);
                        edit.putExtra("project_name", dir.getName());
                        MainActivity.this.startActivity(edit);
                        needsRefresh = true;
                    }
                });
                return r;
            }

            @Override
            public void setProjects(List<ProjectListAdapter.ProjectInfo> projects) {
                // The new list is sorted by the adapter's current sortOrder before the title
                // visibility is recomputed from the item count.
                this.projects = projects;
                sortBy(sortOrder);
                MainActivity.this.findViewById(R.id.projects_title).setVisibility(getItemCount() > 0 ? View.VISIBLE : View.GONE);
            }
        };
        projectsList.setAdapter(projectsAdapter);
        projectsList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

        // First load only; later reloads happen in onStart when needsRefresh is set.
        projectsAdapter.loadProjects();

        findViewById(R.id.project_set).setOnClickListener(view -> {
            startActivity(new Intent(this, ProjectsActivity.class));
            needsRefresh = true;
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from settings recreates the activity, which runs onCreate again, and no
        // picker handling follows.
        if (requestCode == REQUEST_OPEN_SETTINGS && resultCode == Activity.RESULT_OK) {
            recreate();
            return;
        }
        // Because && binds tighter than ||, this returns on a non-OK result, on missing data, or
        // on any code other than the three picker codes.
        if (resultCode != Activity.RESULT_OK ||
                data == null ||
                requestCode != REQUEST_OPEN_GALLERY &&
                        requestCode != REQUEST_SLIDESHOW &&
                        requestCode != REQUEST_ADD_TEXT) return;

        List<Item> selectionItems = data.getParcelableArrayListExtra("extra_result_selection_items");
        if (selectionItems == null || selectionItems.isEmpty()) return;

        ArrayList<MediaData> mediaSources = new ArrayList<>();

        for (Item item : selectionItems) {
            VideoInfo mediaMetadata = item.metadata;

            String mimeType = item.mimeType;
            // Each image becomes a 5000 ms slide.
            if (MimeTypes.isImage(mimeType)) {
                MediaData slide;
                try {
                    slide = StorageUtils.imageToMediaData(item.uri.toString(), 5000L, mimeType);
                } catch (SecurityException err) {
                    // On a SecurityException, read access to the uri is persisted and the
                    // conversion is tried once more. The retry sits outside the try, so a second
                    // exception leaves onActivityResult.
                    App.appContext.getContentResolver().takePersistableUriPermission(
                            item.uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    slide = StorageUtils.imageToMediaData(item.uri.toString(), 5000L, mimeType);
                }
                // Images that yield no MediaData are skipped, so the list can end up shorter than
                // the selection.
                if (slide != null) {
                    mediaSources.add(slide);
                }
            } else {
                // Other items use the duration supplied by the picker in item.duration.
                MediaData mData = createMediaData(item.uri.toString(), item.duration, mediaMetadata, mimeType);
                mediaSources.add(mData);
            }
        }
        // If nothing usable remains, the editor is not opened.
        if (mediaSources.isEmpty()) return;

        String source;
        // Maps the request code to the analytics and editor source label; REQUEST_OPEN_GALLERY
        // falls through to chooser_n.
        if (requestCode == REQUEST_SLIDESHOW) {
            source = "slide_show";
        } else if (requestCode == REQUEST_ADD_TEXT) {
            source = "add_text";
        } else {
            source = "chooser_n";
        }
        openEditor(mediaSources, source);
    }

    /**
     * A positive measured duration is kept even when it differs from mediaMetadata.duration by more than
     * 500; the gap is only logged. For example, 10400 against 10000 is logged and 10400 is used. A
     * non-positive value falls back to the metadata.
     */
    public static void openRecent(MainActivity activity, long duration, VideoInfo mediaMetadata, String mediaUri, String mimeType) {
        // Hides the progress view that was shown when the recent item was tapped.
        activity.progressView.setVisibility(View.GONE);
        if (duration > 0) {
            if (Math.abs(duration - mediaMetadata.duration) > 500) {
                Analytics.logEventWithItemName("length_mismatch", duration + " " + mediaMetadata.duration);
            }
        } else {
            duration = mediaMetadata.duration;
        }
        // mediaMetadata must be non-null here, since both branches above read its duration.
        MediaData mData = activity.createMediaData(mediaUri, duration, mediaMetadata, mimeType);
        ArrayList<MediaData> mediaSources = new ArrayList<>();
        mediaSources.add(mData);
        activity.openEditor(mediaSources, "recents");
    }

    /**
     * mediaSources must be non-empty because its first entry is logged; both callers only pass
     * non-empty lists. The whole list travels to EditorActivity as a parcelable extra under
     * media_data.
     */
    public final void openEditor(ArrayList<MediaData> mediaSources, String source) {
        Analytics.logEventWithItemName("media_provider", source);
        Analytics.logEventWithItemName("media_uri", mediaSources.get(0).getMediaUri());
        Intent edit = new Intent(MainActivity.this, EditorActivity.class);
        edit.putExtra("source", source);
        edit.putParcelableArrayListExtra("media_data", mediaSources);
        startActivity(edit);
        needsRefresh = true;
    }

    /**
     * The trim always spans 0..duration. A non-positive duration is logged but still used. With
     * null metadata the size stays unset and is logged as size_fail, and the audio status is 2.
     * Status 1 needs metadata whose hasAudio is false.
     */
    public final MediaData createMediaData(String mediaUri, long duration, VideoInfo mediaMetadata, String mimeType) {
        if (duration <= 0) {
            Analytics.logEvent("dur_fail");
        }
        TrimParams trimParm = new TrimParams(0, duration);
        CropParams cropParam = new CropParams();
        MediaData mData = new MediaData(
                mediaUri, duration, trimParm, cropParam
        );
        if (mediaMetadata != null) {
            mData.setWidth(mediaMetadata.width);
            mData.setHeight(mediaMetadata.height);
        }
        // Checked after the optional copy, so metadata that reports a zero width or height is
        // logged just like missing metadata.
        if (mData.getWidth() == 0 || mData.getHeight() == 0) {
            Analytics.logEventWithItemName("size_fail",
                    mData.getWidth() + "x" + mData.getHeight() + " data " + (mediaMetadata != null));
        }
        mData.setMimeType(mimeType);
        mData.setAudioTrackStatus(mediaMetadata != null && !mediaMetadata.hasAudio ? 1 : 2);
        // False whenever metadata is missing.
        mData.setHasMoreThanTwoChannels(mediaMetadata != null && mediaMetadata.multiChannel);
        return mData;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty permission and result arrays mean the request was interrupted, so nothing is
        // loaded and no warning is shown.
        if (ObjectUtils.isEmpty(permissions) && grantResults.length == 0) return;

        boolean permissionGranted = false;
        if (requestCode == REQUEST_READ_STORAGE) {
            if (grantResults.length > 0) {
                // Only the first result is checked. That is READ_MEDIA_VIDEO on Android 13 and
                // later and READ_EXTERNAL_STORAGE before, matching the order used in
                // ensurePermission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadRecents();
                    permissionGranted = true;
                } else {
                    Toast.makeText(this, R.string.gen_app_work_permission, Toast.LENGTH_SHORT).show();
                }
            }
            String storegePermssion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                    Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
            // When access was refused and no rationale should be shown, which after a refusal
            // means the system will not ask again, a warning dialog is shown instead of asking
            // again.
            if (!permissionGranted && !ActivityCompat.shouldShowRequestPermissionRationale(this, storegePermssion)) {
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this, 0);
                dialogBuilder.setTitle(app.shared.core.R.string.gen_warning);
                dialogBuilder.setMessage(app.shared.core.R.string.gen_storage_access_needed_msg);
                AlertDialog.Builder alertBuilder = dialogBuilder.setPositiveButton(app.shared.core.R.string.gen_ok, null)
                        .setNegativeButton(app.shared.core.R.string.gen_reload, new RecreateClickListener(this));
                alertBuilder.setCancelable(true);
                // The positive listener is attached after show() because getButton returns null
                // before then. Attaching it this way also means that button no longer dismisses
                // the dialog by itself.
                alertBuilder.show().getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ActivityClickListener(this));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared before reloading so that one return triggers one reload.
        if (needsRefresh) {
            needsRefresh = false;
            projectsAdapter.loadProjects();
        }
    }

    /**
     * Returns true only when access is already held. Otherwise it starts the request for the SDK's
     * permission pair and returns false, so the caller drops the action and the user must tap
     * again after granting.
     */
    public final boolean ensurePermission() {
        if (!StorageUtils.hasVideoPermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_IMAGES}, REQUEST_READ_STORAGE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
            }

            return false;
        }
        return true;
    }

    public final void loadRecents() {
        // The continuation runs on the UI executor, so building the adapter and showing the
        // progress view happen on the main thread.
        StorageUtils.loadVideoList(this, 0, 36, null)
                .continueWith(r -> {
                    if (r.getResult() != null) {
                        RecentsAdapter adapter = new RecentsAdapter(r.getResult(), item -> {
                            String mediaUri = item.uri.toString();
                            String name = item.name;

                            // Extension example: "clip.mp4" gives index 4 and "mp4". ".hidden"
                            // gives index 0 and "trailing." gives its last index, and both give
                            // "". A name without a dot gives "".
                            final int extIndx = !TextUtils.isEmpty(name) ? name.lastIndexOf(".") : -1;
                            String ext = (extIndx > 0 && extIndx < (name.length() - 1)) ?
                                    name.substring(extIndx + 1) : "";
                            VideoInfo mediaMetadata = new VideoInfo();
                            MediaMetadata.read(getApplicationContext(), mediaUri, mediaMetadata);
                            // Stays visible until openRecent hides it.
                            progressView.setVisibility(View.VISIBLE);
                            // With a known size, the video is prepared in a player. The player,
                            // the shared isError holder and the listener go both to the playback
                            // listener and to a task posted 2000 ms later on the main looper.
                            if (mediaMetadata.width > 0 && mediaMetadata.height > 0) {
                                SeekListener listener = new SeekListener(this, mediaMetadata, mediaUri, ext);
                                SimpleExoPlayer player = new SimpleExoPlayer.Builder(App.appContext, new RendererFactory(App.appContext,
                                        false, false)).build();
                                ValueHolder<Boolean> isError = new ValueHolder<>(false);
                                try {
                                    com.google.android.exoplayer2.MediaItem.Builder mediaItemBuilder = new com.google.android.exoplayer2.MediaItem.Builder();
                                    mediaItemBuilder.setUri(mediaUri);
                                    player.setMediaItem(mediaItemBuilder.build());
                                    player.prepare();
                                    PlaybackStopListener stopListener = new PlaybackStopListener(player, isError, listener);
                                    player.addListener(stopListener);
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new PlayerTimeoutTask(isError, player, stopListener, listener),
                                            2000);
                                } catch (Exception e) {
                                    // If setup throws, the error flag is set before the player is
                                    // released, and the listener is told -1 as the position.
                                    isError.value = true;
                                    player.release();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    listener.onPositionChanged(-1L);
                                }
                            } else {
                                // Without a usable size, EditorUtils loads the source instead and
                                // reports to a TimeSelectListener.
                                EditorUtils.loadVideoSource(App.appContext, mediaUri,
                                        new TimeSelectListener(this, mediaMetadata, mediaUri, ext), 2000L);
                            }
                        });
                        recentsView.setAdapter(adapter);
                    } else {
                        // A missing list is logged with index -1. An error in r.getError() is reported
                        // separately, whether or not a list came back.
                        Analytics.logEventWithIndex("recent_list", -1);
                    }

                    // Checked independently of the result, so an error is recorded even when a
                    // list also came back.
                    if (r.getError() != null) {
                        FirebaseCrashlytics.getInstance().recordException(r.getError());
                    }

                    return null;
                }, Task.UI_THREAD_EXECUTOR, null);
        // Runs right after the load is started, not after it ends, so consent is requested and the
        // component initialised on every call of loadRecents.
        App.appComponent.requestConsent(this);
        App.appComponent.initialize();
    }

    /**
     * Adapter for the recents grid. It shows a square, center-cropped thumbnail and a formatted
     * duration for each MediaItem, and forwards taps to the listener.
     */
    public static class RecentsAdapter extends RecyclerView.Adapter {

        public List<MediaItem> items;
        public OnItemClickListener listener;
        public int thumbPadding, thumbSize;

        public DisplayMetrics dm;
        public int columnWidth;

        public ColorDrawable placeholder = new ColorDrawable(Color.GRAY);

        public RecentsAdapter(List<MediaItem> items, OnItemClickListener listener) {
            this.items = items;
            this.listener = listener;
            // Subtracted from the item height, so items are shorter than they are wide.
            thumbPadding = StorageUtils.dpToPx(App.appContext, 26.0F);
            dm = App.appContext.getResources().getDisplayMetrics();
            // A third of the screen width, used as the square size Picasso resizes thumbnails to.
            columnWidth = dm.widthPixels / 3;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Computed once, from the first parent to create a holder, and kept for later holders.
            // Example: a 1080 px parent gives 1080 / 4 = 270, plus 270 / 4 = 67, so 337 px, with a
            // height of 337 minus thumbPadding.
            if (thumbSize == 0) {
                int w = parent.getWidth() > 0 ? parent.getWidth() : parent.getMeasuredWidth() > 0
                        ? parent.getMeasuredWidth() : dm.widthPixels;
                thumbSize = w / 4;
                thumbSize += thumbSize / 4;
            }
            ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.image_preview, parent, false));
            holder.itemView.getLayoutParams().width = thumbSize;
            holder.itemView.getLayoutParams().height = thumbSize - thumbPadding;
            holder.itemView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(items.get(holder.getAdapterPosition()));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder vh = ((ViewHolder) holder);
            MediaItem item = items.get(vh.getAdapterPosition());
            Context context = App.appContext;

            // A gray placeholder shows until the image loads, and the image is resized to
            // columnWidth square and center-cropped.
            RequestCreator request = PicassoRequests.load(context, item.uri, null);
            request.placeholder(placeholder);
            request.resize(columnWidth, columnWidth);
            request.centerCrop();
            request.into(vh.thumb, null);

            long duration = item.duration;
            if (duration > 0) {
                // The duration is in milliseconds and is formatted as elapsed seconds. For
                // example, 65000 gives 65 seconds, shown as 01:05. A zero or negative duration
                // clears the text.
                vh.duration.setText(DateUtils.formatElapsedTime(duration / 1000));
            } else {
                vh.duration.setText("");
            }
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumb;
            public TextView duration;

            public ViewHolder(View v) {
                super(v);
                thumb = v.findViewById(R.id.v_thumb);
                duration = v.findViewById(R.id.v_duration);
            }
        }
    }

    /**
     * Called by RecentsAdapter with the tapped item; loadRecents supplies the handler.
     */
    public interface OnItemClickListener {
        void onItemClick(MediaItem item);
    }
}
