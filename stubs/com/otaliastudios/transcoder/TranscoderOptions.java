package com.otaliastudios.transcoder;
/*
 * Stand-in for the forked Transcoder library (com.otaliastudios:transcoder; obfuscated d.m.b.* in
 * the original build), which no registry serves in this form. Real library names, only the
 * members the app uses; fork additions are marked.
 */

import android.os.Handler;

import app.encoder.CodecList;

/**
 * Replaces d.m.b.e_2: one transcoding job as built by the app's exporter.
 */
public class TranscoderOptions {

    /**
     * Fork addition: codec candidates, order and choices of this job.
     */
    public CodecList codecList = new CodecList();
    public TranscoderListener listener;
    /**
     * Handler the listener is called on; the main thread when null.
     */
    public Handler listenerHandler;
    /**
     * Does the work of the job; set by whoever builds the options.
     */
    public Engine engine;

    public TranscoderListener getListener() {
        return listener;
    }

    public Handler getListenerHandler() {
        return listenerHandler;
    }

    /**
     * Runs the transcoding on the calling thread, reporting progress from 0 to 1. It stops with
     * an InterruptedException when the thread is interrupted (the job's Future was cancelled).
     */
    public interface Engine {
        void transcode(TranscoderOptions options, Progress progress) throws Exception;
    }

    public interface Progress {
        void onProgress(double progress);
    }
}
