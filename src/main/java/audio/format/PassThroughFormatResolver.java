package audio.format;

import android.media.MediaFormat;

import app.media.FormatStatus;

import java.util.List;

/**
 * Leaves mediaFormat untouched and reports that the track is copied without re-encoding.
 */
public class PassThroughFormatResolver implements FormatResolver {

    @Override
    public FormatStatus resolve(List<MediaFormat> mediaFormats, MediaFormat mediaFormat) {
        return FormatStatus.PASS_THROUGH;
    }

}
