/*
 * Lets an implementation set up the output MediaFormat from the input track formats and return how
 * the track is handled.
 */
package audio.format;

import android.media.MediaFormat;

import com.otaliastudios.transcoder.engine.TrackStatus;

import java.util.List;

public interface FormatResolver {

    TrackStatus resolve(List<MediaFormat> mediaFormats, MediaFormat mediaFormat);

}
