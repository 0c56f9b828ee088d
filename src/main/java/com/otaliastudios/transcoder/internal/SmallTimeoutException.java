/*
 * IllegalStateException without a message that records the affected track type in a public field.
 */
package com.otaliastudios.transcoder.internal;

import com.otaliastudios.transcoder.engine.TrackType;

public class SmallTimeoutException extends IllegalStateException {

    public final TrackType type;

    public SmallTimeoutException(TrackType type) {
        this.type = type;
    }
}
