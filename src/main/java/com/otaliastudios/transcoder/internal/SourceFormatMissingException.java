package com.otaliastudios.transcoder.internal;

import com.otaliastudios.transcoder.engine.TrackType;

/**
 * Thrown when getTrackFormat returns null for the [index] source of the given [type].
 */
public class SourceFormatMissingException extends IllegalStateException {

    public final int index;
    public final int count;
    public final TrackType type;

    public SourceFormatMissingException(int index, int count, TrackType type) {
        // The index is shown one-based, e.g. index 0 of 3 reads "1/3"; the field keeps the
        // zero-based value.
        super("getTrackFormat returned null for"
                + " " + (index + 1) + "/" + count
                + " source of type " + type);
        this.index = index;
        this.count = count;
        this.type = type;
    }
}
