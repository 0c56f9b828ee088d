package com.velvavo.videoeditor;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.solsavex.addtext.ui.EditorSeekBar;
import com.velvavo.glsurface.BackgroundT;
import com.velvavo.glsurface.VideoBaseGlSurfaceView;
import com.velvavo.project.MediaData;
import com.velvavo.project.Transition;
import com.velvavo.project.VideoBackground;
import com.velvavo.save.SaveStatusActivity;
import com.velvavo.transcoder.CropParams;
import com.velvavo.views.MyRecyclerView;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.ui.MatisseActivity;

import app.background.render.PreviewRenderer;
import app.edit.EditAction;
import app.edit.MediaUtils;
import app.edit.ProjectEditor;
import app.editor.Analytics;
import app.editor.EditHistory;
import app.editor.EditorCallback;
import app.editor.EditorListener;
import app.editor.EditorOverlayController;
import app.editor.EditorTool;
import app.editor.EditorToolsPanel;
import app.editor.EffectRefreshListener;
import app.editor.ItemSelectionListener;
import app.editor.MarkerDecoration;
import app.editor.MediaUpdater;
import app.editor.OverlayTimeline;
import app.editor.PlaybackController;
import app.editor.PlaylistController;
import app.editor.StorageUtils;
import app.editor.TextOverlayPanel;
import app.editor.SurfaceCallback;
import app.editor.ExportSettingsDialog;
import app.editor.FeatureFlags;
import app.editor.ThumbnailAdapter;
import app.editor.TimingConfig;
import app.editor.VideoExporter;
import app.editor.background.BackgroundTool;
import app.editor.background.DeleteClickListener;
import app.editor.background.DetachListener;
import app.editor.background.ItemDragCallback;
import app.editor.background.MediaEditorState;
import app.editor.background.MediaPreviewAdapter;
import app.editor.background.TrimSeekListener;
import app.editor.background.PanelHost;
import app.editor.background.ViewSlot;
import app.overlay.text.Sticker;
import app.render.layer.LayerRenderer;
import app.overlay.text.TextOverlay;
import audio.format.range.MinMaxPair;
import common.ValueHolder;
import render.transition.TransitionSet;
import video.preload.PlaybackSettings;
import video.preload.VideoPreloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The video editor screen. It opens a saved draft ("project_name") or a new project built from the
 * picked media ("media_data", "source"), plays it in the GL preview, shows the clip strip and the
 * overlay timeline under it, and hosts the tool panels that EditorToolsPanel opens. The media
 * project (app.edit.ProjectEditor) and the text/sticker layer (app.editor.ProjectEditor) share one
 * draft directory, filesDir/.drafts/NAME.
 */
public class EditorActivity extends AppCompatActivity implements ProjectEditor.ChangeListener {

    /** Request codes of the picker calls the panels start. */
    public static final int REQUEST_ADD_MEDIA = 100;
    public static final int REQUEST_ADD_MEDIA_PANEL = 101;
    public static final int REQUEST_BACKGROUND_IMAGE = 102;
    public static final int REQUEST_REPLACE = 103;
    public static final int REQUEST_TEXTURE_PHOTO = 8;

    public ProjectEditor project;
    public app.editor.ProjectEditor timelineHost;
    public SimpleExoPlayer player;
    public PlaylistController playlist;
    public PlaybackController playerHelper;
    public TimelineController timelineController;
    public OverlayTimeline frameListAdapterHolder;
    public MyRecyclerView frameListView;
    public ThumbnailAdapter frameAdapter;
    public MediaEditorState mediaEditAdapterHolder;
    public VideoPreloader frameExtractor;
    public VideoBaseGlSurfaceView glView;
    public View previewView;
    public View timelineContainer;
    public Sticker selectedOverlay;
    public TextOverlay animationOverlay;
    /** Playhead on the whole timeline, in ms. */
    public long lastPositionUs;
    public int frameSpacing;
    public TimingConfig timingConfig;
    public EditorToolsPanel toolsPanel;
    public ToolManager toolManager;
    public EditorPanelHost panelHost;
    public String source;
    /** The clip list panel while it is shown, else null. */
    public View mediaListPanel;
    public final Handler positionHandler = new Handler(Looper.getMainLooper());

    /**
     * What the tool panels get as their PanelHost: the views of this screen and the activity.
     */
    public static class EditorPanelHost implements PanelHost {
        public final EditorActivity editor;

        public EditorPanelHost(EditorActivity editor) {
            this.editor = editor;
        }

        @Override
        public View findView(int id) {
            return editor.findViewById(id);
        }
    }

    /**
     * Listener of the audio-track player: keeps the music button in step with the project's audio.
     */
    public static class PlayerCallback implements PlaybackController.Listener {
        public final EditorActivity editorActivity;

        public PlayerCallback(EditorActivity editorActivity) {
            this.editorActivity = editorActivity;
        }

        public void updateAudioButton(boolean hasAudio) {
            View music = editorActivity.findViewById(R.id.action_music);
            if (music != null) {
                music.setActivated(hasAudio);
            }
        }
    }

    /**
     * Shows the views of the tool that EditorToolsPanel opens in place of the main tool bar, and puts
     * the main bar back when the tool closes.
     */
    public static class ToolManager implements ItemSelectionListener {
        public final EditorActivity activity;
        public EditorTool currentToolType;
        public ViewSlot currentTool;

        public ToolManager(EditorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemChangedIn(EditorTool item, ViewSlot panel) {
            EditorActivity a = activity;
            a.playlist.setPlaying(false);
            if (item == EditorTool.TRIM && !a.playlist.getCurrentMedia().isImage()) {
                // TrimPanel measures the clip by the player's duration, so while it is open the
                // current clip plays whole (untrimmed). The trim it reports, or its cancel, reloads
                // the project's playlist (onProjectChanged).
                int index = a.playlist.getCurrentIndex();
                List<MediaSource> sources = a.playlist.buildMediaSources(a);
                sources.set(index, new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(a))
                        .createMediaSource(MediaItem.fromUri(a.playlist.getCurrentMedia().getMediaUri())));
                a.player.setMediaSources(sources, index, 0);
                a.player.prepare();
            } else if (item == EditorTool.CROP) {
                // The crop tool frames the whole video: the preview shows the clip uncropped (its
                // flip kept) and fitted to the view, at the zoom EditorToolsPanel set, until it closes.
                MediaData media = a.playlist.getCurrentMedia();
                PreviewRenderer renderer = a.glView.renderer;
                renderer.extraMatrix = MediaUtils.buildCropMatrix(new CropParams(1f, 1f, 0f, 0f, null, 0f,
                        media.getCrop() != null && media.getCrop().flipH));
                renderer.fitFactor = media.getWidth() * 1f / media.getHeight();
                a.glView.setPreviewMode(true);
                renderer.updateCropTransforms();
            }
            currentToolType = item;
            currentTool = panel;
            ViewGroup top = a.findViewById(R.id.tool_primary_container);
            ViewGroup bottom = a.findViewById(R.id.tool_secondary_container);
            top.removeAllViews();
            bottom.removeAllViews();
            LayoutInflater inflater = a.getLayoutInflater();
            int primary = primaryLayout(item);
            if (primary != 0) {
                View v = inflater.inflate(primary, top, false);
                if (primary == R.layout.tool_top_bar) {
                    // Crop confirms with its own "crop" button, the other tools with btn_done.
                    v.findViewById(item == EditorTool.CROP ? R.id.btn_done : R.id.crop).setVisibility(View.GONE);
                    if (item != EditorTool.CROP && item != EditorTool.TRIM && item != EditorTool.MUSIC) {
                        // These panels bind no bar of their own: done is their refresh(), which
                        // applies the edit and closes the tool.
                        v.findViewById(R.id.btn_up).setVisibility(View.INVISIBLE);
                        v.findViewById(R.id.btn_done).setOnClickListener(x -> a.finishActiveTool());
                    }
                }
                top.addView(v);
                if (item == EditorTool.CROP || item == EditorTool.TRIM || item == EditorTool.MUSIC
                        || item == EditorTool.ADD_TEXT) {
                    panel.setPrimaryView(v);
                }
                if (item == EditorTool.CROP) {
                    // Crop's cancel only drops the crop frame (its refresh()); the tool closes too.
                    v.findViewById(R.id.btn_up).setOnClickListener(x -> a.finishActiveTool());
                }
            }
            int secondary = secondaryLayout(item);
            if (secondary != 0) {
                View v = inflater.inflate(secondary, bottom, false);
                bottom.addView(v);
                panel.setSecondaryView(v);
            }
            top.setVisibility(primary != 0 ? View.VISIBLE : View.GONE);
            bottom.setVisibility(secondary != 0 ? View.VISIBLE : View.GONE);
            a.findViewById(R.id.editor_top_bar).setVisibility(primary != 0 ? View.GONE : View.VISIBLE);
            a.findViewById(R.id.video_tools_panel).setVisibility(View.GONE);
            a.timelineContainer.setVisibility(secondary != 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onItemChanged(EditorTool item) {
            EditorActivity a = activity;
            if (item == EditorTool.CROP) {
                // The clip is shown as cropped again, with the crop the tool may have stored.
                a.glView.setPreviewMode(false);
                a.applyCurrentMedia();
            }
            currentTool = null;
            currentToolType = null;
            ViewGroup top = a.findViewById(R.id.tool_primary_container);
            ViewGroup bottom = a.findViewById(R.id.tool_secondary_container);
            top.removeAllViews();
            bottom.removeAllViews();
            top.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
            a.findViewById(R.id.editor_top_bar).setVisibility(View.VISIBLE);
            a.findViewById(R.id.video_tools_panel).setVisibility(View.VISIBLE);
            a.timelineContainer.setVisibility(View.VISIBLE);
            a.updateUndoState();
        }

        public static int primaryLayout(EditorTool item) {
            switch (item) {
                case ADD_TEXT:
                    return R.layout.tool_text_bar;
                case CROP:
                case TRIM:
                case MUSIC:
                case TUNE:
                case FILTER:
                case BACKGROUND:
                case TRANSITIONS:
                    return R.layout.tool_top_bar;
                default:
                    return 0;
            }
        }

        public static int secondaryLayout(EditorTool item) {
            switch (item) {
                case CROP:
                    return R.layout.panel_crop;
                case TRIM:
                    return R.layout.panel_trim;
                case BACKGROUND:
                    return R.layout.panel_background;
                case TUNE:
                    return R.layout.panel_tune;
                case TRANSITIONS:
                    return R.layout.panel_transitions;
                case FILTER:
                    return R.layout.panel_effects;
                case MUSIC:
                    return R.layout.panel_audio;
                default:
                    return 0;
            }
        }
    }

    /**
     * The clip strip under the preview: follows the playhead, seeks when the user scrolls it and
     * keeps the transition markers between clips.
     */
    public static class TimelineController implements EditorCallback {
        public final EditorActivity activity;
        /** Time of the selected overlay, -1 when none. */
        public long selectedTime = -1L;
        public final HashMap<Integer, Long> transitionDurations = new HashMap<>();
        public boolean enabled = true;

        public TimelineController(EditorActivity activity) {
            this.activity = activity;
        }

        public long getTotalDuration() {
            return activity.playlist.getTotalDuration();
        }

        public long getDuration() {
            return getTotalDuration();
        }

        public long getPosition() {
            return activity.playlist.getGlobalPosition();
        }

        /** Disabling stops playback, so the timeline holds still while an overlay is placed. */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            if (!enabled) {
                activity.playlist.setPlaying(false);
            }
        }

        public void setFrameSpacing(int spacing) {
            activity.frameSpacing = spacing;
            if (activity.frameListView != null) {
                activity.frameListView.invalidateItemDecorations();
            }
        }

        public void setTransitionDuration(int index, long duration) {
            transitionDurations.put(index, duration);
            if (activity.frameListView != null) {
                activity.frameListView.invalidateItemDecorations();
            }
        }

        @Override
        public void onProgressChanged(int progress) {
            // The user scrolls the strip: the playhead follows the strip's position.
            activity.playlist.setPlaying(false);
            long time = activity.frameListAdapterHolder.scrollTimeMs();
            activity.lastPositionUs = time;
            activity.playlist.seekTo(time);
        }

        @Override
        public void onConfirm() {
            activity.updatePositionViews();
        }

        @Override
        public void onCancel() {
            activity.updatePositionViews();
        }
    }

    public final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            syncTimelineToPlayer();
            if (player != null && player.getPlayWhenReady()) {
                positionHandler.postDelayed(this, 30);
            }
        }
    };

    public final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            ImageView play = findViewById(R.id.preview_play);
            if (play != null) {
                play.setImageResource(isPlaying ? R.drawable.exo_icon_pause : R.drawable.exo_icon_play);
            }
            positionHandler.removeCallbacks(positionUpdater);
            if (isPlaying) {
                positionHandler.post(positionUpdater);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            playlist.updateStartOffset();
            applyCurrentMedia();
            // After a seek the strip already shows the sought time (the user scrolled it there).
            if (reason != Player.DISCONTINUITY_REASON_SEEK) {
                syncTimelineToPlayer();
            }
            if (playerHelper != null) {
                playerHelper.seekTo(playlist.getGlobalPosition());
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_READY) {
                playlist.updateStartOffset();
                applyCurrentMedia();
                // After a reload the strip was placed before the player knew the clips' lengths.
                if (frameListView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    syncTimelineToPlayer();
                }
            } else if (state == Player.STATE_ENDED) {
                playlist.setPlaying(false);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            FirebaseCrashlytics.getInstance().recordException(error);
            Toast.makeText(EditorActivity.this, R.string.gen_failed, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_editor);

        Intent intent = getIntent();
        source = intent.getStringExtra("source");
        String projectName = intent.getStringExtra("project_name");
        if (savedInstanceState != null && savedInstanceState.getString("project_name") != null) {
            projectName = savedInstanceState.getString("project_name");
        }
        ArrayList<MediaData> medias = intent.getParcelableArrayListExtra("media_data");
        if (TextUtils.isEmpty(projectName)) {
            projectName = String.valueOf(System.currentTimeMillis());
        }
        File projectDir = new File(new File(getFilesDir(), ".drafts"), projectName);
        boolean newProject = !projectDir.exists();

        project = new ProjectEditor(savedInstanceState, projectDir);
        if (project.project == null || (newProject && savedInstanceState == null && (medias == null || medias.isEmpty())
                && project.getMediaCount() == 0)) {
            // A draft that cannot be read, or a new project without media, has nothing to edit.
            Toast.makeText(this, R.string.gen_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (newProject && savedInstanceState == null && medias != null) {
            project.addMedias(medias);
            MediaUtils.ensureBackgrounds(project.getMedias());
            if (project.getRatio() == 0 && project.getFirstMedia() != null) {
                project.project.setRatio(project.getFirstMedia().mediaRatio());
            }
            project.rebuildEffects();
            project.scheduleSave();
        }
        project.listeners.add(this);

        timingConfig = new TimingConfig(StorageUtils.dpToPx(this, 56));
        frameSpacing = 0;

        // Preview: the player renders into the GL view; the overlay layer sits above it.
        glView = findViewById(R.id.video_v);
        glView.surfaceCallback = new SurfaceCallback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (playlist != null) {
                    applyCurrentMedia();
                }
            }
        };
        previewView = findViewById(R.id.video_editor_view);
        timelineContainer = findViewById(R.id.timeline_container);
        player = PlaybackController.buildPlayer(this, new DefaultTrackSelector(this));
        player.addListener(playerListener);
        glView.setVideoComponent(player.getVideoComponent());
        playlist = new PlaylistController(player, project);
        playerHelper = new PlaybackController(this, new PlayerCallback(this));
        // The audio-track player follows the video player's play state and readiness.
        player.addListener(playerHelper);
        timelineController = new TimelineController(this);

        // Text and sticker layer of the same draft.
        timelineHost = new app.editor.ProjectEditor(this, savedInstanceState, projectDir, null);
        timelineHost.editorModel.listener = new EditorOverlayController(this);
        // The overlays are laid out on the preview view (export draws them at its size too), so
        // their canvas follows its size; the text tool opens once it has one.
        previewView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                timelineHost.applySize(right - left, bottom - top, false));

        panelHost = new EditorPanelHost(this);
        toolManager = new ToolManager(this);
        toolsPanel = new EditorToolsPanel(panelHost, toolManager, project, timingConfig);
        toolsPanel.mediaController = playlist;
        toolsPanel.toolHost = timelineHost;

        findViewById(R.id.arrow_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.action_undo).setOnClickListener(v -> undo());
        findViewById(R.id.action_save).setOnClickListener(v -> showExportDialog());
        findViewById(R.id.action_media).setOnClickListener(v -> openMediaList());
        findViewById(R.id.preview_play).setOnClickListener(v -> playlist.setPlaying(!player.getPlayWhenReady()));

        mediaEditAdapterHolder = new MediaEditorState();
        reloadPlayback();
        rebuildFrames();
        updateUndoState();
        if (savedInstanceState == null && "add_text".equals(source)) {
            // Home's "Add text": the text tool's input opens as the Text button opens it, once
            // the preview has its size.
            previewView.post(() -> findViewById(R.id.action_add_text).performClick());
        }
        Analytics.logEventWithItemName("editor_open", source == null ? "project" : source);
    }

    /** The GL preview shows the clip under the playhead with its crop, effects and background. */
    public final void applyCurrentMedia() {
        MediaData media = playlist.getCurrentMedia();
        // Without a filter chain there is nothing to apply to yet. A new GL surface drops the
        // renderer's layers, so the surface callback applies the media again when it comes.
        if (media != null && glView.renderer.filterChain != null) {
            MediaUtils.applyMediaToView(media, playlist.getCurrentIndex(), glView, true, true);
        }
        showTransition();
    }

    /**
     * A clip's transition plays over its first duration ms, from the clip before it: the transition
     * player's progress follows the playhead there and is -1 (none) elsewhere.
     */
    public final void showTransition() {
        int index = playlist.getCurrentIndex();
        Transition transition = index > 0 ? playlist.getCurrentMedia().getTransition() : null;
        long elapsed = player.getCurrentPosition();
        if (transition != null && elapsed < transition.duration) {
            glView.getTransitionEngine().setItem(project.getMediaAt(index - 1));
            glView.getTransitionEngine().setProgress(elapsed * 1f / transition.duration);
        } else {
            glView.getTransitionEngine().setProgress(-1);
        }
    }

    public final void syncTimelineToPlayer() {
        if (player == null) {
            return;
        }
        lastPositionUs = playlist.getGlobalPosition();
        showTransition();
        OverlayTimeline timeline = frameListAdapterHolder;
        if (timeline != null && !timeline.dragging) {
            int dx = timeline.timeToPx(lastPositionUs) - timeline.scrollOffset;
            if (dx != 0) {
                timeline.programmaticScroll = true;
                frameListView.scrollBy(dx, 0);
                timeline.programmaticScroll = false;
            }
        }
        updatePositionViews();
    }

    public final void updatePositionViews() {
        if (frameListAdapterHolder != null) {
            frameListAdapterHolder.positionText.setText(frameListAdapterHolder.formatTime(lastPositionUs));
            frameListAdapterHolder.durationText.setText(frameListAdapterHolder.formatTime(playlist.getTotalDuration()));
        }
    }

    /** Hands the project's clips to the player again, keeping the playhead, and the audio to the audio player. */
    public void reloadPlayback() {
        long position = player.getCurrentTimeline().isEmpty() ? 0 : playlist.getGlobalPosition();
        if (project.getRatio() > 0) {
            glView.setRatio(project.getRatio());
        }
        player.setMediaSources(playlist.buildMediaSources(this));
        player.prepare();
        playlist.rebuildItemOffsets(timingConfig);
        // The new sources have no durations yet, so the playhead is placed by the project's own
        // clip durations.
        long target = Math.max(0, Math.min(position, playlist.getTotalDuration() - 1));
        int index = Math.max(0, playlist.indexForPosition(target));
        playlist.seekToItem(index, target - playlist.positionOfIndex(index));
        playerHelper.updateSegments(project.getMedias(), project.getAudios());
    }

    /** Builds the clip strip and the overlay timeline for the current media list. */
    public void rebuildFrames() {
        if (frameExtractor == null) {
            int size = StorageUtils.dpToPx(this, 56);
            frameExtractor = new VideoPreloader(new PlaybackSettings(SeekParameters.NEXT_SYNC, true, null),
                    size, this, new File(getCacheDir(), ".frames"), false, null);
        }
        MyRecyclerView list = findViewById(R.id.frame_list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        frameAdapter = new ThumbnailAdapter(frameExtractor, timingConfig, playlist,
                (file, imageView) -> Picasso.get().load(file).into(imageView));
        list.setAdapter(frameAdapter);
        // Half a screen of padding on both sides lets the strip's start and end reach the pointer.
        int half = getResources().getDisplayMetrics().widthPixels / 2;
        list.setPadding(half, 0, half, 0);
        list.setClipToPadding(false);
        while (list.getItemDecorationCount() > 0) {
            list.removeItemDecorationAt(0);
        }
        // A marker reports the strip position of its cut; the n-th cut opens the transition into clip n.
        MarkerDecoration markers = new MarkerDecoration(playlist, project.getMediaCount() - 1, position -> {
            int clip = 1;
            for (int cut : playlist.itemOffsets.keySet()) {
                if (cut < position) clip++;
            }
            toolsPanel.openTransitionTool(clip);
        });
        list.addItemDecoration(markers);
        if (frameListAdapterHolder != null) {
            list.removeOnScrollListener(frameListAdapterHolder);
            player.removeListener(frameListAdapterHolder);
            // The rows of the old timeline go; the new one adds a row per overlay again.
            ViewGroup rows = findViewById(R.id.overlays_container);
            if (rows.getChildCount() > 1) {
                rows.removeViews(1, rows.getChildCount() - 1);
            }
        }
        frameListAdapterHolder = new OverlayTimeline(this, player, list, frameAdapter.getContentWidth(),
                new EditorListener(this), playlist, timelineController, markers);
        for (Sticker overlay : timelineHost.editorModel.overlays) {
            frameListAdapterHolder.addOverlay(overlay);
        }
        frameListView = list;
        for (int i = 0; i < project.getMediaCount() - 1; i++) {
            timelineController.setTransitionDuration(i, getTransitionDuration(i));
        }
        // The new strip starts at time 0; once it is laid out it moves to the playhead.
        list.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                v.post(() -> syncTimelineToPlayer());
            }
        });
        updatePositionViews();
    }

    /** Duration of the transition after clip index, 0 when it has none. */
    public long getTransitionDuration(int index) {
        if (index < 0 || index + 1 >= project.getMediaCount()) {
            return 0;
        }
        Transition transition = project.getMediaAt(index + 1).getTransition();
        return transition == null ? 0 : transition.duration;
    }

    public void updateUndoState() {
        View undo = findViewById(R.id.action_undo);
        if (undo != null) {
            undo.setEnabled(!project.history.undoStack.isEmpty());
        }
    }

    /** Restores the state the newest history entry saved. */
    public final void undo() {
        // The open clip list holds its own copy of the list and would write it back over the undo.
        if (toolsPanel.activeTool != null || mediaListPanel != null) {
            return;
        }
        EditAction action = project.history.undoStack.pollFirst();
        if (action != null) {
            action.apply(project);
            project.scheduleSave();
        }
        updateUndoState();
    }

    /**
     * Ends the open tool the way the tool itself ends: its refresh() applies or drops the edit and
     * reports back, which closes it. A tool that reports nothing (the sticker picker, crop's cancel)
     * is closed here.
     */
    public final void finishActiveTool() {
        EffectRefreshListener tool = toolsPanel.activeTool;
        if (tool == null) {
            return;
        }
        tool.refresh();
        if (toolsPanel.activeTool == tool) {
            if (toolManager.currentToolType != null) {
                toolsPanel.closeTool(toolManager.currentToolType);
            } else {
                toolsPanel.activeTool = null;
            }
        }
    }

    /**
     * Shows the clip list in the bottom panel. Reorders apply when a drag ends; deletes, duplicates
     * and mutes at once; image durations when the panel closes (DetachListener).
     */
    public final void openMediaList() {
        if (toolsPanel.activeTool != null || mediaListPanel != null || frameListView == null) {
            return;
        }
        playlist.setPlaying(false);
        ViewGroup bottom = findViewById(R.id.tool_secondary_container);
        bottom.removeAllViews();
        View panel = getLayoutInflater().inflate(R.layout.media_list_panel, bottom, false);
        MediaEditorState state = mediaEditAdapterHolder;
        MediaUpdater updater = new MediaUpdater(this);
        ValueHolder<Boolean> changed = new ValueHolder<>(false);
        RecyclerView list = panel.findViewById(R.id.media_list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemDragCallback(state,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0, changed, updater) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                int a = from.getAdapterPosition();
                int b = to.getAdapterPosition();
                if (a < 0 || b < 0) {
                    return false;
                }
                Collections.swap(state.adapter.items, a, b);
                state.adapter.notifyItemMoved(a, b);
                changed.value = true;
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        MediaPreviewAdapter adapter = new MediaPreviewAdapter(state, this, touchHelper);
        state.adapter = adapter;
        state.durations.clear();
        for (MediaData media : project.getMedias()) {
            adapter.items.add(media);
            state.durations.put(media, (int) (media.isImage() ? media.getTotalDuration() : media.getDuration()));
        }
        ImageView mute = panel.findViewById(R.id.media_mute);
        EditorSeekBar durationBar = panel.findViewById(R.id.media_duration);
        adapter.selectionListener = position -> {
            MediaData media = (MediaData) adapter.getItem(position);
            if (media != null) {
                state.bindItem(mute, durationBar, media);
            }
        };
        durationBar.setDelegate(new TrimSeekListener(state, durationBar));
        mute.setOnClickListener(v -> state.toggleMute(mute, (value, index) -> updater.onValueChanged(adapter.items, index), v));
        panel.findViewById(R.id.media_duplicate).setOnClickListener(v -> state.duplicateClip(updater, v));
        panel.findViewById(R.id.media_delete).setOnClickListener(new DeleteClickListener(state, this, updater));
        panel.findViewById(R.id.media_add).setOnClickListener(v -> MediaEditorState.requestMediaAccess(true, this, v));
        panel.findViewById(R.id.media_done).setOnClickListener(v -> closeMediaList());
        panel.addOnAttachStateChangeListener(new DetachListener(state, changed, updater));
        list.setAdapter(adapter);
        touchHelper.attachToRecyclerView(list);
        bottom.addView(panel);
        bottom.setVisibility(View.VISIBLE);
        findViewById(R.id.video_tools_panel).setVisibility(View.GONE);
        timelineContainer.setVisibility(View.GONE);
        mediaListPanel = panel;
        adapter.select(Math.max(0, Math.min(playlist.getCurrentIndex(), adapter.getItemCount() - 1)), true);
    }

    public final void closeMediaList() {
        if (mediaListPanel == null) {
            return;
        }
        mediaListPanel = null;
        ViewGroup bottom = findViewById(R.id.tool_secondary_container);
        // Removing the panel detaches it, and its DetachListener applies the pending durations.
        bottom.removeAllViews();
        bottom.setVisibility(View.GONE);
        showControls();
    }

    public void showControls() {
        findViewById(R.id.video_tools_panel).setVisibility(View.VISIBLE);
        timelineContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProjectChanged(EditorTool tool, MediaData mediaData) {
        switch (tool) {
            case DURATION:
            case TRIM:
            case TRANSITIONS:
                reloadPlayback();
                rebuildFrames();
                break;
            case FILTER:
            case MUTE:
            case MUSIC:
                reloadPlayback();
                break;
            case BACKGROUND:
                // The preview takes the project's ratio, which an undo may have put back.
                if (project.getRatio() > 0) {
                    glView.setRatio(project.getRatio());
                }
                applyCurrentMedia();
                break;
            default:
                applyCurrentMedia();
                break;
        }
        project.scheduleSave();
        updateUndoState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ADD_MEDIA:
            case REQUEST_ADD_MEDIA_PANEL: {
                List<MediaData> added = extractUris(data);
                if (added.isEmpty()) {
                    return;
                }
                if (toolsPanel.activeTool instanceof TextOverlayPanel) {
                    // The open text tool's photo item asked (the tool bar's add photo opens only
                    // with no tool open): the photos become picture layers, not clips.
                    for (MediaData media : added) {
                        toolsPanel.textTool.addPhotoLayer(media.getMediaUri());
                    }
                    return;
                }
                MediaEditorState state = mediaEditAdapterHolder;
                if (mediaListPanel != null && state.adapter != null) {
                    // The open clip list takes the new clips; the project follows through it.
                    MediaUtils.ensureBackgrounds(added);
                    for (MediaData media : added) {
                        state.durations.put(media, (int) (media.isImage() ? media.getTotalDuration() : media.getDuration()));
                        state.adapter.addItem(media);
                    }
                    new MediaUpdater(this).onValueChanged(state.adapter.items, -1);
                    return;
                }
                project.history.push(new app.edit.MediaListAction(project.getMedias()));
                MediaUtils.ensureBackgrounds(added);
                project.addMedias(added);
                project.rebuildEffects();
                project.notifyChange(null, EditorTool.DURATION);
                break;
            }
            case REQUEST_BACKGROUND_IMAGE: {
                List<MediaData> picked = extractUris(data);
                if (!picked.isEmpty() && toolManager.currentTool instanceof BackgroundTool) {
                    BackgroundTool tool = (BackgroundTool) toolManager.currentTool;
                    tool.pushUndoSnapshot();
                    VideoBackground background = new VideoBackground(BackgroundT.IMAGE_BITMAP, picked.get(0).getMediaUri());
                    background.setMode("clamp");
                    glView.setImageBG(background);
                }
                break;
            }
            case REQUEST_TEXTURE_PHOTO: {
                List<MediaData> picked = extractUris(data);
                if (!picked.isEmpty()) {
                    timelineHost.stateHolder.stylePanel.setTexturePhoto(picked.get(0).getMediaUri());
                }
                break;
            }
            case REQUEST_REPLACE:
                if (StorageUtils.handlePickResult(project, data)) {
                    project.notifyChange(null, EditorTool.DURATION);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The media the picker returned, as MediaData in the picked order; empty when there is none.
     */
    public static ArrayList<MediaData> extractUris(Intent data) {
        ArrayList<MediaData> result = new ArrayList<>();
        List<Item> selection = data.getParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_ITEMS);
        if (selection != null && !selection.isEmpty()) {
            result.addAll(StorageUtils.toMediaData(selection));
        }
        return result;
    }

    /** Export settings, then the export is queued for SaveService (its status screen opens) or SaveActivity. */
    public final void showExportDialog() {
        if (toolsPanel.activeTool != null || project.getMediaCount() == 0) {
            return;
        }
        playlist.setPlaying(false);
        saveDraft();
        boolean hasAudio = !project.getAudios().isEmpty();
        for (MediaData media : project.getMedias()) {
            hasAudio |= !media.isSilent();
        }
        AlertDialog dialog = ExportSettingsDialog.createDialog(this, project, hasAudio, 30, this::startExport);
        if (dialog != null) {
            dialog.show();
        }
    }

    public final void startExport(ExportSettingsDialog settings) {
        int[] size = project.getOutputSize(settings.resolution);
        if (size == null) {
            Toast.makeText(this, R.string.gen_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Analytics.logEventWithItemName("save_start", size[0] + "x" + size[1]);
        // The text and sticker layers are drawn over the video in the coordinates of the preview.
        TransitionSet overlay = null;
        int overlayCount = -1;
        List<Sticker> stickers = new ArrayList<>(timelineHost.editorModel.overlays);
        if (!stickers.isEmpty()) {
            Point viewSize = new Point(previewView.getWidth(), previewView.getHeight());
            ArrayList<LayerRenderer> layers = new ArrayList<>();
            for (Sticker sticker : stickers) {
                layers.add(new LayerRenderer(sticker, viewSize));
            }
            overlay = new TransitionSet(layers);
            overlayCount = stickers.size();
        }
        VideoExporter exporter = new VideoExporter(new ArrayList<>(project.getMedias()), project.getAudios(),
                overlay, new MinMaxPair(size[0], size[1]), 30, overlayCount, settings);
        EditHistory.getInstance().history.add(exporter);
        if (FeatureFlags.instance.withService) {
            StorageUtils.startSaveService(this);
            startActivity(new Intent(this, SaveStatusActivity.class));
        } else {
            startActivity(new Intent(this, SaveActivity.class));
        }
    }

    /** Writes both halves of the draft: the media project now and the overlays in the background. */
    public final void saveDraft() {
        if (project == null || project.project == null || project.getMediaCount() == 0) {
            return;
        }
        // Now rather than after the debounce; SaveHandler writes on its background executor.
        project.saveHandler.removeMessages(0);
        project.saveHandler.sendMessage(project.saveHandler.obtainMessage(0));
        if (timelineHost != null) {
            timelineHost.saveAsync(true);
        }
    }

    @Override
    public void onBackPressed() {
        // An open tool closes first; the next back leaves the editor with the draft saved.
        if (mediaListPanel != null) {
            closeMediaList();
            return;
        }
        if (toolsPanel != null && toolsPanel.activeTool != null) {
            finishActiveTool();
            return;
        }
        saveDraft();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (glView != null) {
            glView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playlist != null) {
            playlist.setPlaying(false);
        }
        if (glView != null) {
            glView.onPause();
        }
        saveDraft();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (project != null) {
            outState.putString("project_name", project.projectDir.getName());
            outState.putParcelable("video_project", project.project);
        }
    }

    @Override
    public void onDestroy() {
        positionHandler.removeCallbacksAndMessages(null);
        if (project != null) {
            project.listeners.remove(this);
        }
        if (glView != null) {
            glView.surfaceCallback = null;
        }
        if (player != null) {
            glView.setVideoComponent(null);
            player.release();
            player = null;
        }
        if (playerHelper != null && playerHelper.player != null) {
            playerHelper.player.release();
            playerHelper.player = null;
        }
        if (frameExtractor != null) {
            frameExtractor.shutdown();
        }
        super.onDestroy();
    }
}
