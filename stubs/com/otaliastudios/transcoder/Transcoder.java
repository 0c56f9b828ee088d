package com.otaliastudios.transcoder;
/*
 * Stand-in for the forked Transcoder library (com.otaliastudios:transcoder), which no registry
 * serves in this form. Real library names, only the members the app uses; fork additions are
 * marked.
 */

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs jobs one after another on a background thread and reports their end to the job's
 * listener.
 */
public class Transcoder {

    public static final int SUCCESS_TRANSCODED = 0;

    private static Transcoder instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Starts building the options of a job that writes into the sink.
     */
    public static TranscoderOptions.Builder into(com.otaliastudios.transcoder.sink.DataSink sink) {
        return new TranscoderOptions.Builder(sink);
    }

    public static synchronized Transcoder getInstance() {
        if (instance == null) {
            instance = new Transcoder();
        }
        return instance;
    }

    /**
     * Starts the job. Cancelling the returned Future interrupts it and ends in
     * onTranscodeCanceled; an error ends in onTranscodeFailed with that error.
     */
    public Future<Void> transcode(TranscoderOptions options) {
        Handler handler = options.listenerHandler != null ? options.listenerHandler
                : new Handler(Looper.getMainLooper());
        TranscoderListener listener = options.listener;
        // A job cancelled before its thread takes it never runs; done() reports every cancel, so
        // the listener hears of it either way, once.
        AtomicReference<Future<Void>> self = new AtomicReference<>();
        FutureTask<Void> job = new FutureTask<Void>(() -> {
            try {
                if (options.engine == null) {
                    throw new IllegalStateException("No engine set in the options");
                }
                options.engine.transcode(options, progress -> {
                    if (listener != null) {
                        handler.post(() -> listener.onTranscodeProgress(progress));
                    }
                });
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                if (listener != null) {
                    handler.post(() -> listener.onTranscodeCompleted(SUCCESS_TRANSCODED));
                }
            } catch (InterruptedException | CancellationException e) {
                throw e;
            } catch (Throwable e) {
                // What a cancelled job throws while it stops is no failure: done() reports it.
                if (listener != null && !self.get().isCancelled()) {
                    handler.post(() -> listener.onTranscodeFailed(e));
                }
            }
            return null;
        }) {
            @Override
            protected void done() {
                if (listener == null) {
                    return;
                }
                boolean interrupted = false;
                if (!isCancelled()) {
                    try {
                        get();
                    } catch (ExecutionException e) {
                        interrupted = e.getCause() instanceof InterruptedException
                                || e.getCause() instanceof CancellationException;
                    } catch (InterruptedException | CancellationException ignored) {
                    }
                }
                if (isCancelled() || interrupted) {
                    handler.post(listener::onTranscodeCanceled);
                }
            }
        };
        self.set(job);
        executor.execute(job);
        return job;
    }
}
