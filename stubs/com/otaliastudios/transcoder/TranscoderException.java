package com.otaliastudios.transcoder;
/*
 * Stand-in for the forked Transcoder library (com.otaliastudios:transcoder), which no registry
 * serves in this form. Real library names, only the members the app uses; fork additions are
 * marked.
 */

/**
 * An engine failure wrapped with a description; the original error is the cause.
 */
public class TranscoderException extends RuntimeException {

    public TranscoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
