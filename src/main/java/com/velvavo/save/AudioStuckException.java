/*
 * An unchecked IllegalStateException subtype that adds no fields or behaviour.
 */
package com.velvavo.save;

public class AudioStuckException extends IllegalStateException {
}
