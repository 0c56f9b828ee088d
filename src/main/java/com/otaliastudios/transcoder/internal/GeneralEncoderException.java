/*
 * Wraps an encoder failure with a message built as "video:step - cause message", using "audio" for
 * any track type other than VIDEO. The track type and the failing step are also kept as public
 * fields.
 */
package com.otaliastudios.transcoder.internal;

import com.otaliastudios.transcoder.engine.TrackType;

public class GeneralEncoderException extends RuntimeException {

    public final TrackType type;
    public final String step;

    public GeneralEncoderException(TrackType type, String step, Exception e) {
        super((type == TrackType.VIDEO ? "video" : "audio") + ":" + step + " - " + e.getMessage(), e);
        this.type = type;
        this.step = step;
    }
}
