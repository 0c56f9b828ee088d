/*
 * Unchecked exception with only a message; @Keep protects it from code shrinking.
 */
package com.velvavo.videoeditor;

import androidx.annotation.Keep;

@Keep
public class WeirdException extends RuntimeException {;
    public WeirdException(String message) {
        super(message);
    }
}
