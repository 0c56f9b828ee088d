package app.editor.background;

import common.ValueHolder;

import app.editor.SeekListener;
import d.e.b.b.n1;
import d.e.b.b.x1;
import d.e.d.m.i_2;

/**
 * stops the player if it takes too much time.
 */
public class PlayerTimeoutTask implements Runnable {

    public final ValueHolder flags;
    public final x1 player;
    public final n1.a_2 listener;
    public final PlaybackCallback callback;

    public PlayerTimeoutTask(ValueHolder flags, x1 player, n1.a_2 listener, PlaybackCallback callback) {
        this.flags = flags;
        this.player = player;
        this.listener = listener;
        this.callback = callback;
    }

    /**
     * Does nothing once a listener has reported. The flag is set before cleanup so a late listener
     * callback cannot report a second result, and -1 marks failure.
     */
    @Override
    public void run() {
        if (!(Boolean) flags.value) {
            //operation should be stopped and cleanup with failure
            flags.value = true;
            player.d_4.b(listener);
            player.b();
            i_2.a().a(new IllegalStateException("ExoPlayer not done in time"));
            ((SeekListener) callback).onPositionChanged(-1L);
        }
    }
}
