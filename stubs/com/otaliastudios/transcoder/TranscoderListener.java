package com.otaliastudios.transcoder;
/*
 * Stand-in for the forked Transcoder library (com.otaliastudios:transcoder), which no registry
 * serves in this form. Real library names, only the members the app uses; fork additions are
 * marked.
 */

/**
 * Callbacks of one transcoding, on the options' listener handler.
 */
public interface TranscoderListener {

    void onTranscodeProgress(double progress);

    void onTranscodeCompleted(int successCode);

    void onTranscodeCanceled();

    void onTranscodeFailed(Throwable exception);

    /**
     * Fork addition: a named piece of diagnostic information from the engine.
     */
    void onTranscodeInfo(String event, String data);
}
