package audio.timing;

import app.media.TrackType;

public interface TimeMapper {

    /**
     * Maps a track's timestamp in microseconds.
     */
    long map(TrackType type, long timeUs);

}
