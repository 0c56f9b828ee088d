/*
 * Leaves the output format untouched and always reports PASS_THROUGH, whatever input formats are
 * given.
 */
package audio.format;

import android.media.MediaFormat;

import com.otaliastudios.transcoder.engine.TrackStatus;

import java.util.List;

public class PassThroughFormatResolver implements FormatResolver {

    @Override
    public TrackStatus resolve(List<MediaFormat> mediaFormats, MediaFormat mediaFormat) {
        return TrackStatus.PASS_THROUGH;
    }

}
