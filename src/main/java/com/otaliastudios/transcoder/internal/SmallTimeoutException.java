package com.otaliastudios.transcoder.internal;

import unnamed.MediaTrackKind;

public class SmallTimeoutException extends IllegalStateException {

    public final MediaTrackKind type;

    /**
     * No message is set; the track kind is the only detail carried.
     */
    public SmallTimeoutException(MediaTrackKind type) {
        this.type = type;
    }
}
