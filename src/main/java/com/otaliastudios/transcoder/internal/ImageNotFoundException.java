/*
 * Unchecked exception that carries only the detail message it was given.
 */
package com.otaliastudios.transcoder.internal;

public class ImageNotFoundException extends RuntimeException {

    public ImageNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
