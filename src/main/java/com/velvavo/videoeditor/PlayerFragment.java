/*
 * Plays one media item, named by the "path" argument, in a PlayerView, with back, orientation and
 * open-externally buttons. onViewCreated builds the player and media entry and enables autoplay;
 * onResume re-prepares an idle player, onPause pauses it, and onDestroyView releases it and nulls
 * the field that the other callbacks check. When a source error hits a path containing
 * "external_primary", onPlayerError loads a fallback URI once and re-prepares. onTimelineChanged
 * or a second failure then logs whether that retry worked, and retryRecorded keeps it to one
 * event. Once set, fallbackUri also replaces mediaPath for the open button and error logging.
 */
package com.velvavo.videoeditor;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvavo.transcoder.App;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import unnamed.Analytics;
import unnamed.CrashReporter;
import unnamed.LayoutIds;
import unnamed.MediaDetails;
import unnamed.MediaEntry;
import unnamed.MediaTimeline;
import unnamed.PlaybackApi;
import unnamed.RendererSetup;
import unnamed.StorageConfig;
import unnamed.VideoPlayer;
import unnamed.ViewIds;

public class PlayerFragment extends Fragment implements View.OnClickListener,
        PlayerControlView.VisibilityListener, View.OnSystemUiVisibilityChangeListener, PlaybackApi.Listener {
    public PlayerView playerView;
    public VideoPlayer player;
    public String mediaPath;
    /**
     * fallbackTried means a fallback URI was loaded; retryRecorded means the retry's outcome was
     * already logged.
     */
    public boolean fallbackTried, retryRecorded;
    public Uri fallbackUri;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.watching_screen, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without a path nothing is built and player stays null, so later callbacks skip their
        // player work.
        if (args == null || !args.containsKey("path")) {
            return;
        }
        String info = "";
        mediaPath = args.getString("path", "");
        playerView = view.findViewById(ViewIds.player);
        App app = App.instance;
        RendererSetup renderers = new RendererSetup(app);
        renderers.optionEnabled = true;
        player = new VideoPlayer.Builder(app, renderers).build();
        playerView.setPlayer(player);

        List streamKeys = Collections.emptyList();
        List subtitles = Collections.emptyList();
        // The path serves as both the URI and the entry id, with fixed clipping and live-config
        // values; a null URI gives an entry without a source.
        Uri uri = mediaPath == null ? null : Uri.parse(mediaPath);
        String mediaId;
        MediaEntry.Source source;
        if (uri != null) {
            source = new MediaEntry.Source(uri, null, null, null, streamKeys, subtitles, null);
            mediaId = uri.toString();
        } else {
            mediaId = null;
            source = null;
        }
        player.setMediaEntry(new MediaEntry(mediaId, new MediaEntry.Clipping(Long.MIN_VALUE), source,
                new MediaEntry.LiveConfig(-9223372036854775807L, -9223372036854775807L, -9223372036854775807L,
                        -3.4028235E38F, -3.4028235E38F), new MediaDetails(0)));
        player.prepare();
        playerView.setControllerVisibilityListener(this);
        playerView.setOnSystemUiVisibilityChangeListener(this);
        view.findViewById(ViewIds.exo_full).setOnClickListener(this);
        view.findViewById(ViewIds.exo_back).setOnClickListener(this);
        view.findViewById(ViewIds.exo_open).setOnClickListener(this);
        TextView videoInfo = view.findViewById(ViewIds.video_info);
        try {
            String moviesDir;
            if (StorageConfig.current.useMoviesRoot) {
                moviesDir = Environment.DIRECTORY_MOVIES;
            } else {
                moviesDir = Environment.DIRECTORY_MOVIES + "/Video-Editor" + File.separator;
            }
            // Non-content paths show the app's output folder, or the movies directory if there is
            // none; content URIs show the movies directory. Without useMoviesRoot, the movies
            // directory gets a Video-Editor subfolder.
            if (!mediaPath.startsWith("content")) {
                File outputDir = MediaUtils.getOutputDir();
                info = outputDir != null ? outputDir.getPath() : moviesDir;
            } else {
                info = moviesDir;
            }
        } catch (Exception ignored) {
            // the info text stays empty
        }
        videoInfo.setText(info);
        // Registering on player.core delivers the timeline and error callbacks that drive the
        // fallback logic.
        player.core.addListener(this);
        player.setAutoPlay(true);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 1: idle, e.g. after a failed load
        if (player != null && player.getPlaybackState() == 1) {
            // Re-preparing lets a player left idle by an error try loading again when the screen
            // returns.
            player.prepare();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (player != null) {
            // Pauses without releasing, so onResume continues with the same player.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (player != null) {
            // Nulling player afterwards makes onResume, onPause and onPlayerError skip the
            // released instance.
            player.removeListener(this);
            player.release();
            playerView.setPlayer(null);
            playerView.setOnSystemUiVisibilityChangeListener(null);
            player = null;
        }
    }

    @Override
    public final void onClick(View v) {
        // Clicks do nothing without a host activity or a path.
        if (getActivity() == null || mediaPath == null) {
            return;
        }
        if (v.getId() == ViewIds.exo_back) {
            getActivity().setResult(0);
            getActivity().finish();
        } else if (v.getId() == ViewIds.exo_full) {
            // Any orientation other than portrait switches to sensor portrait; portrait switches
            // to sensor landscape.
            if (getActivity().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else if (v.getId() == ViewIds.exo_open) {
            // Opens the fallback URI if one was loaded, otherwise the original path.
            MediaUtils.openExternally(getActivity(), fallbackUri == null ? Uri.parse(mediaPath) : fallbackUri);
        }
    }

    @Override
    public final void onVisibilityChange(int visibility) {
        // Controller shown means system bars are visible; controller hidden means immersive full
        // screen with the status and navigation bars hidden.
        if (visibility == View.VISIBLE)
            playerView.setSystemUiVisibility(0);
        else
            playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
            );
    }

    @Override
    public final void onTimelineChanged(MediaTimeline timeline, int reason) {
        // After a fallback load, the first timeline whose first window has a positive duration
        // counts as success; retryRecorded is shared with the failure log, so only one of the two
        // events is sent.
        if (fallbackTried && !retryRecorded) {
            if (!timeline.isEmpty() && timeline.getWindow(0,
                    new MediaTimeline.Window(), 0).duration > 0) {
                retryRecorded = true;
                Analytics.logEvent("pl_retry_good");
            }
        }
    }

    @Override
    public final void onPlayerError(ExoPlaybackException error) {
        // Only source errors are logged and considered for the fallback; other types go straight
        // to the crash reporter.
        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            Analytics.logEventWithParam("player_err",
                    MediaUtils.describeUri(fallbackUri == null ? Uri.parse(mediaPath) : fallbackUri));
            // This return also skips crash reporting for source errors that arrive while finishing
            // or after release.
            if (getActivity() == null || getActivity().isFinishing() || player == null) {
                return;
            }
            // The fallback is tried at most once, and only when MediaUtils allows it. If
            // resolveFallbackUri returns null, fallbackTried stays false and the next source error
            // can try again.
            if (!fallbackTried && MediaUtils.canRetryWithFallback() && mediaPath.contains("external_primary")) {
                App app = App.instance;
                fallbackUri = MediaUtils.resolveFallbackUri(Uri.parse(mediaPath), app);
                if (fallbackUri != null) {
                    fallbackTried = true;
                    List streamKeys = Collections.emptyList();
                    List subtitles = Collections.emptyList();
                    Uri uri = fallbackUri;
                    MediaEntry.Source source = null;
                    String mediaId;
                    // uri is non-null here, so mediaId is set and requireNonNull passes.
                    if (uri != null) {
                        source = new MediaEntry.Source(uri, null, null, null, streamKeys, subtitles, null);
                        mediaId = uri.toString();
                    } else {
                        mediaId = null;
                    }
                    player.setMediaEntry(new MediaEntry(Objects.requireNonNull(mediaId),
                            new MediaEntry.Clipping(Long.MIN_VALUE), source,
                            new MediaEntry.LiveConfig(-9223372036854775807L, -9223372036854775807L,
                                    -9223372036854775807L, -3.4028235E38F, -3.4028235E38F), new MediaDetails(0)));
                    player.prepare();
                }
            } else if (fallbackTried) {
                if (!retryRecorded) {
                    retryRecorded = true;
                    Analytics.logEvent("pl_retry_bad");
                }
                fallbackUri = null;
            }
        }
        // Records every non-source error and each source error that got past the early return.
        CrashReporter.getInstance().recordException(error);
    }

    /**
     * Left empty; system UI flags are set only from onVisibilityChange.
     */
    @Override
    public final void onSystemUiVisibilityChange(int i) {

    }
}
