/*
 * Converts a timestamp for the given track type into another timestamp.
 */
package audio.timing;

import com.otaliastudios.transcoder.engine.TrackType;

public interface TimeMapper {

    long map(TrackType type, long timeUs);

}
