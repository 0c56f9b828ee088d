package com.otaliastudios.transcoder.strategy;
/*
 * Stand-in for the forked Transcoder library (com.otaliastudios:transcoder), which no registry
 * serves in this form. Real library names, only the members the app uses; fork additions are
 * marked.
 */

import audio.format.range.MinMaxPair;

/**
 * The wanted output video format.
 */
public class DefaultVideoStrategy {

    /**
     * Fork form of the library's options: output size (min = width, max = height), bit rate,
     * frame rate, quality step and mime type.
     */
    public static class Config {
        public MinMaxPair size;
        public long bitRate;
        public int frameRate;
        public int quality;
        public String mime;
    }

    public final Config config;

    public DefaultVideoStrategy(Config config) {
        this.config = config;
    }
}
