package app.render;

import android.media.MediaFormat;

/**
 * Renderer of the video frames of an export: set up for the input and output formats and the
 * rotation before the first frame.
 */
public interface VideoRenderer {

    void configure(MediaFormat inputFormat, MediaFormat outputFormat, int rotation);
}
