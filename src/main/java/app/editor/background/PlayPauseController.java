package app.editor.background;

import android.view.View;

import com.velvavo.videoeditor.R;

import app.editor.PlaylistController;
import com.google.android.exoplayer2.Player;

public class PlayPauseController implements Player.EventListener, View.OnClickListener {

    /**
     * Both fields are set only by updateButtons. When paused is true, the pause button shows as if
     * playing, whatever the player state.
     */
    public boolean isPlaying;
    //current ui state
    public boolean paused;
    public PlaylistController playerHolder;
    public final long autoHideDelayMs;
    public final View playButton;
    public final View pauseButton;
    public View rootView;

    /**
     * Instantiate the playpause handler
     *
     * @param rootView         the view where the events lie
     * @param controller       handler object
     * @param autoHideDelayMil If greater than 0; autoHide pause after specified milliseconds
     */
    public PlayPauseController(View rootView, PlaylistController controller, long autoHideDelayMil) {
        playerHolder = controller;
        autoHideDelayMs = autoHideDelayMil;
        playButton = rootView.findViewById(R.id.editor_play);
        pauseButton = rootView.findViewById(R.id.editor_pause);
        this.rootView = rootView;

        //catchall
        rootView.setOnClickListener(this);
        // Registers for player state changes. release() unregisters it.
        controller.player.addListener(this);
        //set initial state
        updateButtons();
    }

    /**
     * Detaches the listener from the player
     */
    public void release() {
        if (playerHolder.player == null) {
            return;
        }
        if (playerHolder.player != null) {
            playerHolder.player.removeListener(this);
        }
        playerHolder = null;
    }


    /**
     * set the button visibility based on player state
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateButtons();
    }

    public void setVisible(boolean show) {
        rootView.setVisibility((show) ? View.VISIBLE : View.GONE);
    }

    public final void updateButtons() {
        // Playing means paused is set, or a player that is neither ended nor idle and whose isPlaying() is
        // true.
        boolean isplaying = paused ||
                (playerHolder.player != null &&
                        playerHolder.player.getPlaybackState() != 4 // ended
                        && playerHolder.player.getPlaybackState() != 1 // idle
                        && playerHolder.player.isPlaying());
        isPlaying = isplaying;
        playButton.setVisibility(isplaying ? View.GONE : View.VISIBLE);
        pauseButton.setVisibility(isplaying ? View.VISIBLE : View.GONE);
        //autoHide pause
        if (isPlaying) {
            // A delay of 0 hides pause at once, a positive delay hides it after that many ms, and
            // a negative one keeps it shown.
            if (autoHideDelayMs == 0) {
                pauseButton.setVisibility(View.GONE);
            }
            if (autoHideDelayMs > 0) {
                pauseButton.postDelayed(() -> pauseButton.setVisibility(View.GONE), autoHideDelayMs);
            }
        }
        onUpdate();
    }

    /**
     * called after every update of the buttons
     */
    public void onUpdate() {

    }

    //play pause event
    @Override
    public void onClick(View v) {
        // Ignores clicks after release, and clicks on a hidden view.
        if (playerHolder == null || v.getVisibility() == View.GONE) {
            return;
        }
        // In state 4 it restarts instead of toggling. seekTo(0) runs only when the player does not pause at the end of each media item.
        if (playerHolder.player.getPlaybackState() == 4) {
            playerHolder.player.setPlayWhenReady(true);
            if (!playerHolder.player.getPauseAtEndOfMediaItems()) {
                playerHolder.seekTo(0L);
            }
        } else {
            playerHolder.setPlaying(!playerHolder.player.isPlaying());
        }
    }
}
