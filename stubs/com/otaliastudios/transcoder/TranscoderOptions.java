package com.otaliastudios.transcoder;
/*
 * Stand-in for the forked Transcoder library (com.otaliastudios:transcoder), which no registry
 * serves in this form. Real library names, only the members the app uses; fork additions are
 * marked.
 */

import android.os.Handler;

import com.otaliastudios.transcoder.engine.PassThroughEngine;
import com.otaliastudios.transcoder.sink.DataSink;
import com.otaliastudios.transcoder.source.DataSource;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;

import java.util.ArrayList;
import java.util.List;

import app.codec.KeyedStore;
import app.encoder.CodecList;
import audio.format.FormatResolver;
import render.layer.RenderItem;
import render.player.Player;
import render.transition.TransitionSet;

/**
 * One transcoding job as built by the app's exporter.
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

    public DataSink dataSink;
    public List<DataSource> videoDataSources = new ArrayList<>();
    public List<DataSource> audioDataSources = new ArrayList<>();
    public DefaultVideoStrategy videoTrackStrategy;
    /** Fork addition: the audio output format (the library's audio track strategy). */
    public FormatResolver formatResolver;
    /** Fork addition: what is drawn over the video, per clip. */
    public List<RenderItem> items = new ArrayList<>();
    /** Fork addition: overlay drawn on the whole output. */
    public TransitionSet overlay;
    /** Fork addition: cut at exact points instead of sync frames. */
    public boolean trimPrecise;
    /** Fork addition: start and end points of the audio, per track type. */
    public KeyedStore<long[]> audioRange;
    /** Fork addition: plays the clip transitions while rendering. */
    public Player player;

    /**
     * Built by Transcoder.into(sink). Tracks are added per type; the fork fields are copied into
     * the options as they are.
     */
    public static class Builder {
        private final DataSink dataSink;
        public final List<DataSource> videoTracks = new ArrayList<>();
        public final List<DataSource> audioTracks = new ArrayList<>();
        public final List<RenderItem> items = new ArrayList<>();
        public DefaultVideoStrategy videoTrackStrategy;
        public FormatResolver formatResolver;
        public TransitionSet overlay;
        public boolean trimPrecise;
        public KeyedStore<long[]> audioRange;
        public Player player;
        public CodecList codecList;
        private TranscoderListener listener;
        private Handler listenerHandler;

        public Builder(DataSink dataSink) {
            this.dataSink = dataSink;
        }

        public Builder addDataSource(com.otaliastudios.transcoder.engine.TrackType type, DataSource source) {
            if (type == com.otaliastudios.transcoder.engine.TrackType.VIDEO) {
                videoTracks.add(source);
            } else {
                audioTracks.add(source);
            }
            return this;
        }

        public Builder setListener(TranscoderListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setListenerHandler(Handler listenerHandler) {
            this.listenerHandler = listenerHandler;
            return this;
        }

        public TranscoderOptions build() {
            TranscoderOptions options = new TranscoderOptions();
            options.dataSink = dataSink;
            options.videoDataSources = new ArrayList<>(videoTracks);
            options.audioDataSources = new ArrayList<>(audioTracks);
            options.items = new ArrayList<>(items);
            options.videoTrackStrategy = videoTrackStrategy;
            options.formatResolver = formatResolver;
            options.overlay = overlay;
            options.trimPrecise = trimPrecise;
            options.audioRange = audioRange;
            options.player = player;
            if (codecList != null) {
                options.codecList = codecList;
            }
            options.listener = listener;
            options.listenerHandler = listenerHandler;
            options.engine = new PassThroughEngine();
            return options;
        }
    }

    public interface Engine {
        /**
         * Runs the transcoding on the calling thread, reporting progress from 0 to 1. It stops with
         * an InterruptedException when the thread is interrupted (the job's Future was cancelled).
         */
        void transcode(TranscoderOptions options, Progress progress) throws Exception;
    }

    public interface Progress {
        void onProgress(double progress);
    }
}
