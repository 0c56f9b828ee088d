package app.transcode;

import com.otaliastudios.transcoder.engine.TrackType;

/**
 * A codec of a track gave up while dequeuing with a short timeout; a retry can use longer
 * timeouts for that track.
 */
public class TrackTimeoutException extends IllegalStateException {

    public final TrackType trackType;
    public final long timeoutUs;

    public TrackTimeoutException(TrackType trackType, long timeoutUs) {
        super((trackType == TrackType.VIDEO ? "video" : "audio") + " codec timed out at " + timeoutUs + " us");
        this.trackType = trackType;
        this.timeoutUs = timeoutUs;
    }
}
