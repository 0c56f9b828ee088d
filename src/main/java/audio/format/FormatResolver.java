package audio.format;

import android.media.MediaFormat;

import app.media.FormatStatus;

import java.util.List;

public interface FormatResolver {

    /**
     * Writes the output settings into mediaFormat, derived from the input track formats, and
     * returns how the track is handled.
     */
    FormatStatus resolve(List<MediaFormat> mediaFormats, MediaFormat mediaFormat);

}
