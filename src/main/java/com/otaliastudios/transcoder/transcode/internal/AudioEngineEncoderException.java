/*
 * Unchecked exception that passes its message and cause straight to RuntimeException.
 */
package com.otaliastudios.transcoder.transcode.internal;

public class AudioEngineEncoderException extends RuntimeException {

  public AudioEngineEncoderException(String error, Throwable cause) {
    super(error, cause);
  }
}
