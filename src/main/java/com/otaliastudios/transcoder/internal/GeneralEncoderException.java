package com.otaliastudios.transcoder.internal;

import unnamed.MediaTrackKind;

public class GeneralEncoderException extends RuntimeException {

    public final MediaTrackKind type;
    public final String step;

    public GeneralEncoderException(MediaTrackKind type, String step, Exception e) {
        // Any type other than VIDEO, null included, is labelled "audio"; the message reads
        // "video:<step> - <cause message>".
        super((type == MediaTrackKind.VIDEO ? "video" : "audio") + ":" + step + " - " + e.getMessage(), e);
        this.type = type;
        this.step = step;
    }
}
