/*
 * Unchecked exception that keeps its cause and description only in public fields, so getMessage
 * and getCause on it return null.
 */
package com.otaliastudios.transcoder.source;

public class InputException extends RuntimeException {

    public final Exception cause;
    public final String description;

    public InputException(Exception cause, String description) {
        this.cause = cause;
        this.description = description;
    }
}
