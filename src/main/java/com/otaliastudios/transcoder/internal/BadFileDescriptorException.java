/*
 * Unchecked exception with no message or fields of its own.
 */
package com.otaliastudios.transcoder.internal;

public class BadFileDescriptorException extends IllegalStateException {
}
