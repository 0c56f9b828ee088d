package video.preload;

import d.e.b.b.w1;

/**
 * Settings applied to each preloader's player; lowLatency picks a 100 ms buffer instead of 2000 ms
 * and filters decoders.
 */
public class PlaybackSettings {
    public w1 playbackParameters;
    public boolean lowLatency;

    public PlaybackSettings(w1 playbackParameters, boolean lowLatency, d.e.b.b.o2.k.a_2 listener) {
        this.playbackParameters = playbackParameters;
        this.lowLatency = lowLatency;
    }
}
