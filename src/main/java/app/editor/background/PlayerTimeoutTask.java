/*
 * When run with the shared flag still false, it claims the flag and stops the pending work. It
 * detaches the given listener, releases the player, records an exception with Crashlytics and
 * reports -1 through the callback.
 */
package app.editor.background;

import common.ValueHolder;

import app.editor.SeekListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * stops the player if it takes too much time.
 */
public class PlayerTimeoutTask implements Runnable {

    public final ValueHolder flags;
    public final SimpleExoPlayer player;
    public final Player.EventListener listener;
    public final PlaybackCallback callback;

    public PlayerTimeoutTask(ValueHolder flags, SimpleExoPlayer player, Player.EventListener listener, PlaybackCallback callback) {
        this.flags = flags;
        this.player = player;
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A true flag means the result was already reported, so the task does nothing.
        if (!(Boolean) flags.value) {
            //operation should be stopped and cleanup with failure
            flags.value = true;
            player.removeListener(listener);
            player.release();
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("ExoPlayer not done in time"));
            ((SeekListener) callback).onPositionChanged(-1L);
        }
    }
}
