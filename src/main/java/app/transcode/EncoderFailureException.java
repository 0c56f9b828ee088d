package app.transcode;

import com.otaliastudios.transcoder.engine.TrackType;

/**
 * A codec of a track failed while encoding; carries the track and the codec's name so a retry can
 * order the codecs differently.
 */
public class EncoderFailureException extends RuntimeException {

    public final TrackType trackType;
    public final String codecName;

    public EncoderFailureException(TrackType trackType, String codecName, Throwable cause) {
        super((trackType == TrackType.VIDEO ? "video" : "audio") + " codec " + codecName + " failed", cause);
        this.trackType = trackType;
        this.codecName = codecName;
    }
}
