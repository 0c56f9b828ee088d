/*
 * Plays one video, given by the "path" argument, in an ExoPlayer view with back,
 * orientation-toggle and open-in-another-app buttons. onViewCreated builds and starts the player,
 * onPause stops it, onResume prepares it again when idle, and onDestroyView releases it. On a
 * source error for an external_primary path under scoped storage, it retries once with a URI from
 * StorageUtils.resolveVideoUri. onTimelineChanged and onPlayerError then log once whether that
 * retry worked. Most of the remaining player callbacks pass straight through to the interface
 * defaults.
 */
package app.editor;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import java.util.List;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;
import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlayerControlView;

public class VideoPlayerFragment  extends Fragment implements View.OnClickListener, PlayerControlView.VisibilityListener, View.OnSystemUiVisibilityChangeListener, Player.EventListener {

    public PlayerView playerView;
    public String videoPath;

    public SimpleExoPlayer player;

    /**
     * retried is set once a resolved URI has been tried. retriedGood is set once the retry's
     * outcome, good or bad, has been logged, so each retry event is sent at most once.
     */
    public boolean retried, retriedGood;
    /**
     * Holds the resolved URI after a retry. When it is null, error logging and the open button
     * fall back to parsing videoPath.
     */
    public Uri videoUri;

    @Override
    public void onVisibilityChange(int visibility) {
        // When the controller is shown, all system UI flags are cleared so the bars come back.
        // When it is hidden, the view goes immersive fullscreen with navigation hidden.
        if (visibility == View.VISIBLE) {
            playerView.setSystemUiVisibility(0);
        } else {
            playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.watching_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without a path argument the method returns early. The player is then never created, the
        // buttons get no listeners, and the null player makes onResume and onPause skip it.
        if (args == null || !args.containsKey("path")) return;
        videoPath = args.getString("path", "");
        playerView = view.findViewById(R.id.player);

        Context context = App.application;
        DefaultRenderersFactory rendererFactory = new DefaultRenderersFactory(context);
        // Decoder fallback lets ExoPlayer try another decoder when the first one fails to
        // initialize.
        rendererFactory.setEnableDecoderFallback(true);
        player = new SimpleExoPlayer.Builder(context, rendererFactory).build();
        playerView.setPlayer(player);

        MediaItem.Builder media = new MediaItem.Builder();
        media.setUri(videoPath);
        MediaItem videoSource = media.build();

        player.setMediaItem(videoSource);
        player.prepare();


        playerView.setControllerVisibilityListener(this);
        playerView.setOnSystemUiVisibilityChangeListener(this);

        View v = view.findViewById(R.id.exo_full);
        v.setOnClickListener(this);

        v = view.findViewById(R.id.exo_back);
        v.setOnClickListener(this);

        v = view.findViewById(R.id.exo_open);
        v.setOnClickListener(this);

        TextView txtVideoInfo = view.findViewById(R.id.video_info);
        // Shows the path as transformed by StorageUtils.getOutputPath, not the raw argument.
        txtVideoInfo.setText(StorageUtils.getOutputPath(videoPath));

        // The listener is added before playback starts, so load errors reach onPlayerError.
        player.addListener(this);
        player.setPlayWhenReady(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed before player.release(), and the view is detached afterwards. Clearing
        // player makes onResume, onPause and the error handler skip it.
        if (player != null) {
            player.removeListener(this);
            player.release();
            playerView.setPlayer(null);
            playerView.setOnSystemUiVisibilityChangeListener(null);
            player = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 1 is the idle playback state
        if (player != null && player.getPlaybackState() == 1) {
            // Prepares the media again after onPause stopped the player, reusing the media item
            // set earlier.
            player.prepare();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (player != null) {
            // stop(false) releases loaded resources but keeps the media item and position, so
            // onResume can prepare again without calling setMediaItem.
            player.stop(false);
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // 0 is the source error type
        if (error.type == 0) {
            // Logs the state of the URI last tried, either the resolved one or the parsed path.
            Uri uri = videoUri;
            if (uri == null) {
                uri = Uri.parse(videoPath);
            }
            Analytics.logEventWithItemName("player_err",StorageUtils.describeUriState(uri));
            // If the activity is gone or finishing, or the player was released, nothing more is
            // done, and the error is not sent to Crashlytics.
            if (getActivity() == null || getActivity().isFinishing() || player == null) return;

            // A retry happens only on the first source error for a scoped-storage path containing
            // external_primary. If resolveVideoUri returns null, retried stays false, so a later
            // error can try again.
            if (!retried && StorageUtils.isScopedStorage() && videoPath.contains("external_primary")) {
                videoUri = StorageUtils.resolveVideoUri(App.application, Uri.parse(videoPath));
                if (videoUri != null) {
                    retried = true;
                    MediaItem.Builder media = new MediaItem.Builder();
                    media.setUri(videoUri);
                    player.setMediaItem(media.build());
                    player.prepare();
                }
            } else if (retried) {
                if (!retriedGood) {
                    retriedGood = true;
                    Analytics.logEvent("pl_retry_bad");
                }
                videoUri = null;
            }
        }

        // Every error that passes the early return goes to Crashlytics, including non-source
        // errors and errors that triggered a retry.
        FirebaseCrashlytics.getInstance().recordException(error);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        // After a retry, the first non-empty timeline whose first window has a positive duration logs
        // pl_retry_good once.
        if (retried && !retriedGood
                && !timeline.isEmpty() && timeline.getWindow(0, new Timeline.Window()).durationUs > 0L) {
            retriedGood = true;
            Analytics.logEvent("pl_retry_good");
        }

    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until onViewCreated has read a path.
        if (getActivity() == null) return;
        if (videoPath == null) return;
        if (view.getId() == R.id.exo_back) {
            // Result code 0 is Activity.RESULT_CANCELED.
            getActivity().setResult(0);
            getActivity().finish();
        } else if (view.getId() == R.id.exo_full) {
            // Toggles between sensor landscape and sensor portrait based on the current
            // orientation. Any orientation other than portrait requests portrait.
            boolean isPortrait = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            if (isPortrait) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        else if (view.getId() == R.id.exo_open) {
            // Opens the resolved URI if a retry set one, and otherwise the original path.
            Uri uri = videoUri;
            if (uri == null) {
                uri = Uri.parse(videoPath);
            }
            StorageUtils.viewVideo(getActivity(), uri);
        }
    }


    @Override

    public void onStaticMetadataChanged(List<Metadata> metadata) {
        // This and the following callbacks only pass their arguments to the default. Nothing is
        // handled here.

        Player.EventListener.super.onStaticMetadataChanged(metadata);

    }

    @Override
    public void onEvents(Player source, Player.Events events) {
        Player.EventListener.super.onEvents(source, events);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
        Player.EventListener.super.onPlaybackParametersChanged(parameters);
    }

    @Override
    public void onMediaItemTransition(MediaItem item, int reason) {
        Player.EventListener.super.onMediaItemTransition(item, reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray groups, TrackSelectionArray selections) {
        Player.EventListener.super.onTracksChanged(groups, selections);
    }

    @Override
    @Deprecated
    public void onLoadingChanged(boolean flag) {
        Player.EventListener.super.onLoadingChanged(flag);
    }

    @Override
    @Deprecated
    public void onPlayerStateChanged(boolean flag, int value) {
        Player.EventListener.super.onPlayerStateChanged(flag, value);
    }

    @Override
    @Deprecated
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean flag) {
        Player.EventListener.super.onShuffleModeEnabledChanged(flag);
    }

    @Override
    public void onIsPlayingChanged(boolean flag) {
        Player.EventListener.super.onIsPlayingChanged(flag);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int value) {
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(value);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean flag, int value) {
        Player.EventListener.super.onPlayWhenReadyChanged(flag, value);
    }

    @Override
    @Deprecated
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    @Override
    public void onRepeatModeChanged(int value) {
        Player.EventListener.super.onRepeatModeChanged(value);
    }

    @Override
    public void onPositionDiscontinuity(int value) {
        Player.EventListener.super.onPositionDiscontinuity(value);
    }

    @Override
    public void onPlaybackStateChanged(int value) {
        Player.EventListener.super.onPlaybackStateChanged(value);
    }

    @Override
    public void onIsLoadingChanged(boolean flag) {
        Player.EventListener.super.onIsLoadingChanged(flag);
    }
}
