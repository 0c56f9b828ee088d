/*
 * Holds the seek parameters and the low-latency flag that the preloader reads when it builds its
 * player.
 */
package video.preload;

import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.upstream.DataSource;

public class PlaybackSettings {
    public SeekParameters playbackParameters;
    public boolean lowLatency;

    public PlaybackSettings(SeekParameters playbackParameters, boolean lowLatency, DataSource.Factory listener) {
        this.playbackParameters = playbackParameters;
        this.lowLatency = lowLatency;
    }
}
