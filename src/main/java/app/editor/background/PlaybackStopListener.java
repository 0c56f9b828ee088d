package app.editor.background;

import common.ValueHolder;

import app.editor.SeekListener;
import d.e.b.b.n1;
import d.e.b.b.p0;
import d.e.b.b.x1;
import d.e.b.b.z1;

/**
 * Ends playback on the first error, or on the first timeline where w() is positive. The flag is
 * shared with PlayerTimeoutTask, so only whichever path sets it first reports.
 */
public class PlaybackStopListener implements n1.a_2 {

    public final x1 player;
    public final ValueHolder flags;
    public final PlaybackCallback callback;

    public PlaybackStopListener(x1 player, ValueHolder flags, PlaybackCallback callback) {
        this.player = player;
        this.flags = flags;
        this.callback = callback;
    }

    @Override
    public void a(p0 error) {
        // An error is reported as position -1.
        if (!(Boolean) flags.value) {
            flags.value = true;
            //stop listening
            player.d_4.b(this);
            player.b();
            ((SeekListener) callback).onPositionChanged(-1L);
        }
    }


    @Override
    public void a(z1 timeline, int reason) {
        // Timelines with w() of 0 are ignored, so the listener keeps waiting for a positive value.
        if (player.w() > 0L && !(Boolean) flags.value) {
            flags.value = true;
            //completion listener with the operation
            ((SeekListener) callback).onPositionChanged(player.w());
            //stop listening
            player.d_4.b(this);
            player.b();
        }

    }
}
