package com.otaliastudios.transcoder.trimmer;

/**
 * Unchecked and unrelated to java.nio.BufferOverflowException, so catching one of them does not
 * catch the other.
 */
public class BufferOverflowExceptionMY extends RuntimeException {

    /**
     * Constructs a new {@code BufferOverflowExceptionMY} with the
     * current stack trace and the specified detail message.
     *
     * @param detailMessage the detail message for this throwable.
     */
    public BufferOverflowExceptionMY(String detailMessage) {
        super(detailMessage);
    }
}
