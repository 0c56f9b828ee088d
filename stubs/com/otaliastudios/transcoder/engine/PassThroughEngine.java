package com.otaliastudios.transcoder.engine;
/*
 * Stand-in for the forked Transcoder library (com.otaliastudios:transcoder), which no registry
 * serves in this form. Real library names, only the members the app uses; fork additions are
 * marked.
 */

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.otaliastudios.transcoder.TranscoderOptions;
import com.otaliastudios.transcoder.internal.SourceFormatMissingException;
import com.otaliastudios.transcoder.sink.DataSink;
import com.otaliastudios.transcoder.source.DataSource;
import com.otaliastudios.transcoder.source.DefaultDataSource;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * The engine of this stand-in: joins the sources of each track type one after another, copying
 * their compressed samples into the sink without decoding (the library's PASS_THROUGH status).
 * It does NOT do what needs re-encoding in the library's engine: output size, bit rate, overlays,
 * filters, transitions, still images. A job that needs a still image fails with an
 * UnsupportedOperationException; clips of one type must share one format (mime type). Blank audio
 * leaves a gap in the audio track. Cuts start at the sync frame at or before the trim start.
 */
public class PassThroughEngine implements TranscoderOptions.Engine {

    private static final int BUFFER_SIZE = 4 * 1024 * 1024;

    private double reported = -1;

    @Override
    public void transcode(TranscoderOptions options, TranscoderOptions.Progress progress) throws Exception {
        DataSink sink = options.dataSink;
        try {
            List<DataSource> video = options.videoDataSources;
            List<DataSource> audio = options.audioDataSources;
            boolean hasVideo = setFormat(sink, TrackType.VIDEO, video, true);
            boolean hasAudio = setFormat(sink, TrackType.AUDIO, audio, false);
            if (!hasVideo && !hasAudio) {
                throw new IllegalStateException("No source has a track to write");
            }
            long total = 0;
            for (DataSource source : hasVideo ? video : audio) {
                total += source.getDuration();
            }
            int passes = (hasVideo ? 1 : 0) + (hasAudio ? 1 : 0);
            double done = 0;
            if (hasVideo) {
                copy(sink, TrackType.VIDEO, video, progress, total, passes, done);
                done = 1.0 / passes;
            }
            if (hasAudio) {
                copy(sink, TrackType.AUDIO, audio, progress, total, passes, done);
            }
            sink.stop();
            progress.onProgress(1.0);
        } finally {
            sink.release();
        }
    }

    /**
     * Gives the sink the format of the type, taken from the first source that has media. Returns
     * false when the type has no sources; a video source without a track of its type fails with a
     * SourceFormatMissingException, an audio one is left silent.
     */
    private boolean setFormat(DataSink sink, TrackType type, List<DataSource> sources, boolean required) throws Exception {
        MediaFormat first = null;
        for (int i = 0; i < sources.size(); i++) {
            DefaultDataSource media = sources.get(i).getMedia();
            if (media == null) {
                if (type == TrackType.VIDEO) {
                    throw new UnsupportedOperationException("Still images need re-encoding, which this engine does not do");
                }
                continue;
            }
            MediaExtractor extractor = new MediaExtractor();
            try {
                media.setDataSource(extractor);
                int track = findTrack(extractor, type);
                if (track < 0) {
                    if (required) {
                        throw new SourceFormatMissingException(i, sources.size(), type);
                    }
                    continue;
                }
                MediaFormat format = extractor.getTrackFormat(track);
                if (first == null) {
                    first = format;
                } else if (!first.getString(MediaFormat.KEY_MIME).equals(format.getString(MediaFormat.KEY_MIME))) {
                    throw new UnsupportedOperationException("Sources of different formats need re-encoding, which this engine does not do");
                }
            } finally {
                extractor.release();
            }
        }
        if (first == null) {
            return false;
        }
        sink.setTrackFormat(type, first);
        return true;
    }

    private static int findTrack(MediaExtractor extractor, TrackType type) {
        String prefix = type == TrackType.VIDEO ? "video/" : "audio/";
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    private void copy(DataSink sink, TrackType type, List<DataSource> sources, TranscoderOptions.Progress progress,
                      long total, int passes, double done) throws Exception {
        ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long offset = 0;
        for (DataSource source : sources) {
            DefaultDataSource media = source.getMedia();
            long startUs = source.getStartUs();
            long endUs = source.getEndUs();
            if (media == null) {
                offset += source.getDuration();
                continue;
            }
            MediaExtractor extractor = new MediaExtractor();
            try {
                media.setDataSource(extractor);
                int track = findTrack(extractor, type);
                if (track < 0) {
                    offset += source.getDuration();
                    continue;
                }
                extractor.selectTrack(track);
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                long base = -1;
                long last = 0;
                while (true) {
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    // Some extractors write at the buffer's position rather than at the offset.
                    buffer.clear();
                    int size = extractor.readSampleData(buffer, 0);
                    long time = extractor.getSampleTime();
                    if (size < 0 || time >= endUs) {
                        break;
                    }
                    if (base < 0) {
                        base = Math.min(time, startUs);
                    }
                    if (time < base) {
                        // shown before the sync frame the cut starts at (open GOP): not decodable
                        extractor.advance();
                        continue;
                    }
                    info.set(0, size, offset + (time - base),
                            (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    sink.writeTrack(type, buffer, info);
                    last = time - base;
                    double value = total > 0 ? Math.min(1.0, done + (double) (offset + last) / total / passes) : 0;
                    // reported at most every half percent, so the listener thread is not flooded
                    if (value - reported >= 0.005) {
                        reported = value;
                        progress.onProgress(value);
                    }
                    extractor.advance();
                }
                offset += base < 0 ? source.getDuration() : Math.max(last, endUs - base);
            } finally {
                extractor.release();
            }
        }
    }
}
