/*
 * Waits for the player's first timeline change with a positive duration, reports that duration
 * through the callback, then detaches and releases the player. On a player error it reports -1
 * instead. The shared flag makes this one-shot: whichever holder of the flag sets it first acts,
 * and any later event here does nothing.
 */
package app.editor.background;

import common.ValueHolder;

import app.editor.SeekListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

public class PlaybackStopListener implements Player.EventListener {

    public final SimpleExoPlayer player;
    public final ValueHolder flags;
    public final PlaybackCallback callback;

    public PlaybackStopListener(SimpleExoPlayer player, ValueHolder flags, PlaybackCallback callback) {
        this.player = player;
        this.flags = flags;
        this.callback = callback;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (!(Boolean) flags.value) {
            flags.value = true;
            //stop listening
            player.removeListener(this);
            player.release();
            ((SeekListener) callback).onPositionChanged(-1L);
        }
    }


    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        // Timeline changes before the duration is known report nothing and keep the listener
        // attached.
        if (player.getDuration() > 0L && !(Boolean) flags.value) {
            flags.value = true;
            //completion listener with the operation
            ((SeekListener) callback).onPositionChanged(player.getDuration());
            //stop listening
            player.removeListener(this);
            player.release();
        }

    }
}
