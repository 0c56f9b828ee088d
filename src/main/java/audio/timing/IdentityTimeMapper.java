/*
 * Returns every timestamp unchanged, for any track type.
 */
package audio.timing;

import com.otaliastudios.transcoder.engine.TrackType;

public class IdentityTimeMapper implements TimeMapper {

    @Override
    public long map(TrackType type, long timeUs) {
        return timeUs;
    }

}
