/*
 * Serves a single string sample through the ExoPlayer MediaPeriod contract. prepare reports ready
 * at once with one track group built from the given format, selectTracks hands out SampleStream
 * objects, and continueLoading starts one SingleSampleLoadable on the Loader. On completion the
 * loadable's string becomes loadedData and loadingFinished turns true; all streams read these
 * shared fields. Each stream first yields the format, then one sample whose tag carries the string
 * when the buffer is a TaggedSampleBuffer, and afterwards only flag 4, until a seek rewinds it.
 * Load errors are retried, made fatal or treated as finished, depending on the policy and on
 * treatLoadErrorsAsEndOfStream.
 */
package app.media.source;

import com.google.android.exoplayer2.util.Assertions;

import app.ThumbnailCache;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.upstream.StatsDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.FormatHolder;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A {@link MediaPeriod} that exposes a single sample.
 */
public final class SingleSampleMediaPeriod implements MediaPeriod, Loader.Callback {

    /**
     * Used to load the single sample.
     */
    public static final class SingleSampleLoadable implements Loader.Loadable {

        /**
         * A fresh id for each loadable. Events use it to match start and end, and the policy uses
         * it to learn that the task concluded.
         */
        public final long loadTaskId;
        public final DataSpec dataSpec;

        /**
         * Wraps the factory's source so the callbacks can read its URI, headers and byte count for
         * LoadEventInfo; load itself only resets the counter and closes it.
         */
        public final StatsDataSource statsDataSource;
        /**
         * Written by load and read by onLoadCompleted; stays null until load gets past the
         * thumbnail call.
         */
        public String content;

        public SingleSampleLoadable(DataSpec dataSpec, DataSource dataSource) {
            this.dataSpec = dataSpec;
            this.statsDataSource = new StatsDataSource(dataSource);
            this.loadTaskId = LoadEventInfo.getNewId();
        }

        /**
         * Sets nothing that load checks, so cancelling cannot stop load partway.
         */
        @Override
        public void cancelLoad() {
            // Do nothing.
        }

        /**
         * No bytes are read: the thumbnail cache is called for the URI and the URI string itself
         * becomes the sample. content stays null if that call throws, and closeQuietly still runs in
         * finally.
         */
        @Override
        public void load() {
            statsDataSource.resetBytesRead();
            try {
                String uri = dataSpec.uri.toString();
                ThumbnailCache.getInstance().getThumbnail(uri);
                content = uri;
            } finally {
                Util.closeQuietly(statsDataSource);
            }
        }
    }

    /**
     * A stream that provides access to the single sample.
     */
    public final class SampleStream implements com.google.android.exoplayer2.source.SampleStream {

        /**
         * 0 means the format is not yet delivered, 1 means the format is delivered and the sample
         * is pending, and 2 means the sample or flag 4 was delivered or skipped; seekToUs turns 2
         * back into 1.
         */
        public int state;
        /**
         * Ensures that downstreamFormatChanged is dispatched at most once per stream.
         */
        public boolean formatSent;

        @Override
        public boolean isReady() {
            // All streams share this flag, and it is also true after an ignored load error, in
            // which case readData takes the branch that adds flag 4 because loadedData is null.
            return loadingFinished;
        }

        @Override
        public void maybeThrowError() throws IOException {
            // loader.maybeThrowError is only consulted when load errors are not treated as end of stream.
            if (!treatLoadErrorsAsEndOfStream) {
                loader.maybeThrowError(Integer.MIN_VALUE);
            }
        }

        @Override
        public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags) {
            // Runs before any branch, so even a stream's first read reports the format event.
            maybeNotifyDownstreamFormat();
            // Once the sample has been delivered, each further read adds flag 4 and returns -4
            // without touching the format holder.
            if (state == 2) {
                buffer.addFlag(4);
                return -4;
            }
            // Example: a first read with no flags sends the format and sets state to 1. A second
            // read after loading sends the sample and sets state to 2. A third read adds flag 4.
            if ((readFlags & FLAG_REQUIRE_FORMAT) != 0 || state == 0) {
                formatHolder.format = format;
                state = 1;
                return -5;
            }
            // While the load is pending the state is left unchanged, so the caller reads again
            // later.
            if (!loadingFinished) {
                return -3;
            }
            // A buffer that is not a TaggedSampleBuffer, or a load that finished with no data,
            // gets flag 4 instead of a sample.
            if (loadedData != null && buffer instanceof TaggedSampleBuffer) {
                buffer.addFlag(1);
                // The only sample sits at time 0 of the period.
                buffer.timeUs = 0;
                // When only flags are asked for this returns without writing the tag or changing
                // state, so the next read reaches this point again.
                if ((readFlags & FLAG_OMIT_SAMPLE_DATA) != 0) {
                    return -4;
                }
                ((TaggedSampleBuffer) buffer).tag = loadedData;
            } else {
                buffer.addFlag(4);
            }
            state = 2;
            return -4;
        }

        @Override
        public int skipData(long positionUs) {
            maybeNotifyDownstreamFormat();
            // Nothing is skipped when positionUs is 0 or less, or when the stream is already done.
            // Otherwise the sample counts as consumed even if loading has not finished.
            if (positionUs <= 0 || state == 2) {
                return 0;
            }
            state = 2;
            return 1;
        }

        public final void maybeNotifyDownstreamFormat() {
            if (!formatSent) {
                // Reports the track type derived from the format's sample MIME type, at media time
                // 0.
                eventDispatcher.downstreamFormatChanged(
                        MimeTypes.getTrackType(format.sampleMimeType),
                        format,
                        0,
                        /* trackSelectionData= */ null,
                        /* mediaTimeUs= */ 0);
                formatSent = true;
            }
        }
    }

    public final DataSpec dataSpec;
    public final DataSource.Factory dataSourceFactory;
    public final LoadErrorHandlingPolicy loadErrorHandlingPolicy;
    public final boolean treatLoadErrorsAsEndOfStream;
    public final TrackGroupArray trackGroupArray;
    /**
     * Holds the streams handed out by selectTracks and drops each one when it is released, so
     * seekToUs reaches every live stream.
     */
    public final ArrayList<SampleStream> sampleStreams;
    /**
     * Runs the single load. continueLoading never starts a second load while one is running, and
     * SingleSampleMediaSource.releasePeriod releases it.
     */
    public final Loader loader;
    public final Format format;
    public final long durationUs;
    public final MediaSourceEventListener.EventDispatcher eventDispatcher;

    public final TransferListener transferListener;
    /**
     * Set only in onLoadCompleted; stays null after an error that was treated as end of stream.
     */
    public String loadedData;
    /**
     * Set by onLoadCompleted or by an ignorable error and never reset, so a seek replays the
     * loaded string without loading it again.
     */
    public boolean loadingFinished;

    /**
     * @param dataSpec The data to load.
     * @param dataSourceFactory The factory from which the {@link DataSource} to read the data will
     *     be obtained.
     * @param transferListener The transfer listener which should be informed of any data transfers.
     *     May be null if progress monitoring is not required.
     * @param format The {@link Format} to be exposed by the source.
     * @param durationUs The duration of the media to be exposed by the source, in microseconds.
     * @param loadErrorHandlingPolicy The policy for the source's load errors.
     * @param eventDispatcher A dispatcher to notify of events.
     * @param treatLoadErrorsAsEndOfStream If load errors are treated as end-of-stream events.
     */
    public SingleSampleMediaPeriod(
            DataSpec dataSpec,
            DataSource.Factory dataSourceFactory,
            TransferListener transferListener,
            Format format,
            long durationUs,
            LoadErrorHandlingPolicy loadErrorHandlingPolicy,
            MediaSourceEventListener.EventDispatcher eventDispatcher,
            boolean treatLoadErrorsAsEndOfStream
    ) {
        this.dataSpec = dataSpec;
        this.dataSourceFactory = dataSourceFactory;
        this.transferListener = transferListener;
        this.format = format;
        this.durationUs = durationUs;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.eventDispatcher = eventDispatcher;
        this.treatLoadErrorsAsEndOfStream = treatLoadErrorsAsEndOfStream;
        // A single group with a single track, described entirely by format.
        trackGroupArray = new TrackGroupArray(new TrackGroup(format));
        sampleStreams = new ArrayList<>();
        loader = new Loader("Loader:SingleSampleMediaPeriod");
    }

    @Override
    public void maybeThrowPrepareError() {
        // Do nothing.
    }

    @Override
    public void prepare(MediaPeriod.Callback callback, long positionUs) {
        // No load is needed before preparation, because the track information comes from format
        // alone.
        callback.onPrepared(this);
    }

    @Override
    public long selectTracks(ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags, com.google.android.exoplayer2.source.SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
        // selections, mayRetainStreamFlags, streams and streamResetFlags are indexed together, so
        // they must be at least as long as selections.
        for (int i = 0; i < selections.length; i++) {
            // Drops a stream whose selection is gone or may not be kept, and clears its slot so
            // the next check can refill it.
            if (streams[i] != null && (selections[i] == null || !mayRetainStreamFlags[i])) {
                sampleStreams.remove(streams[i]);
                streams[i] = null;
            }
            // Fills each empty slot that has a selection with a fresh stream starting at state 0,
            // and flags that slot as reset.
            if (streams[i] == null && selections[i] != null) {
                SampleStream stream = new SampleStream();
                sampleStreams.add(stream);
                streams[i] = stream;
                streamResetFlags[i] = true;
            }
        }
        // Returns positionUs unchanged.
        return positionUs;
    }

    @Override
    public void discardBuffer(long positionUs, boolean toKeyframe) {}

    @Override
    public long seekToUs(long positionUs) {
        for (int i = 0; i < sampleStreams.size(); i++) {
            SampleStream stream = sampleStreams.get(i);
            // Rewinds finished streams to state 1, so their next read delivers the sample again
            // without resending the format.
            if (stream.state == 2) {
                stream.state = 1;
            }
        }
        return positionUs;
    }

    @Override
    public long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
        return positionUs;
    }

    @Override
    public void reevaluateBuffer(long positionUs) {}

    @Override
    public boolean continueLoading(long positionUs) {
        // Starts at most one load: none once loading has finished, and none while loading or
        // after a fatal error.
        if (loadingFinished || loader.isLoading() || loader.hasFatalError()) {
            return false;
        }
        // Each load attempt started here gets a new data source from the factory.
        DataSource dataSource = dataSourceFactory.createDataSource();
        if (transferListener != null) {
            dataSource.addTransferListener(transferListener);
        }
        SingleSampleLoadable loadable = new SingleSampleLoadable(dataSpec, dataSource);
        // The loader retries up to the policy's minimum retry count and returns the start time
        // used in the event.
        long elapsedRealtimeMs =
                loader.startLoading(
                        loadable, this, loadErrorHandlingPolicy.getMinimumLoadableRetryCount(1));
        // The started event uses the same task id that the completion, cancel or error event later
        // carries.
        eventDispatcher.loadStarted(
                new LoadEventInfo(loadable.loadTaskId, dataSpec, elapsedRealtimeMs),
                1,
                -1,
                format,
                0,
                /* trackSelectionData= */ null,
                /* mediaStartTimeUs= */ 0,
                durationUs);
        return true;
    }

    @Override
    public boolean isLoading() {
        return loader.isLoading();
    }

    @Override
    public long getNextLoadPositionUs() {
        // Long.MIN_VALUE once loading is done and also while a load runs; 0 only when no load is
        // running and none has finished.
        return loadingFinished || loader.isLoading() ? Long.MIN_VALUE : 0;
    }

    @Override
    public long getBufferedPositionUs() {
        // Long.MIN_VALUE once loading is done, whether by success or by an ignored error; 0 before
        // that.
        return loadingFinished ? Long.MIN_VALUE : 0;
    }

    @Override
    public long readDiscontinuity() {
        return -9223372036854775807L;
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        return trackGroupArray;
    }

    // Loadable callbacks.

    @Override
    public void onLoadCompleted(
            Loader.Loadable loadable, long elapsedRealtimeMs, long loadDurationMs) {
        // The cast holds because continueLoading is the only place that starts this loader, and it
        // always passes a SingleSampleLoadable.
        SingleSampleLoadable castedLoadable = (SingleSampleLoadable) loadable;
        String content = castedLoadable.content;
        // Throws if load never set content.
        Assertions.checkNotNull((Object) content);
        loadedData = content;
        loadingFinished = true;
        StatsDataSource dataSource = castedLoadable.statsDataSource;
        LoadEventInfo loadEventInfo =
                new LoadEventInfo(
                        castedLoadable.loadTaskId,
                        castedLoadable.dataSpec,
                        dataSource.getLastOpenedUri(),
                        dataSource.getLastResponseHeaders(),
                        elapsedRealtimeMs,
                        loadDurationMs,
                        0L);
        loadErrorHandlingPolicy.onLoadTaskConcluded(castedLoadable.loadTaskId);
        eventDispatcher.loadCompleted(
                loadEventInfo,
                1,
                -1,
                format,
                0,
                /* trackSelectionData= */ null,
                /* mediaStartTimeUs= */ 0,
                durationUs);
    }

    @Override
    public void onLoadCanceled(
            Loader.Loadable loadable,
            long elapsedRealtimeMs,
            long loadDurationMs,
            boolean released) {
        // loadingFinished stays false after a cancel, so a later continueLoading can start a new
        // load unless the loader was released.
        SingleSampleLoadable castedLoadable = (SingleSampleLoadable) loadable;
        StatsDataSource dataSource = castedLoadable.statsDataSource;
        LoadEventInfo loadEventInfo =
                new LoadEventInfo(
                        castedLoadable.loadTaskId,
                        castedLoadable.dataSpec,
                        dataSource.getLastOpenedUri(),
                        dataSource.getLastResponseHeaders(),
                        elapsedRealtimeMs,
                        loadDurationMs,
                        dataSource.getBytesRead());
        loadErrorHandlingPolicy.onLoadTaskConcluded(castedLoadable.loadTaskId);
        // Unlike the other events, the cancel event carries no track format.
        eventDispatcher.loadCanceled(
                loadEventInfo,
                1,
                -1,
                /* trackFormat= */ null,
                0,
                /* trackSelectionData= */ null,
                /* mediaStartTimeUs= */ 0,
                durationUs);
    }

    @Override
    public Loader.LoadErrorAction onLoadError(
            Loader.Loadable loadable,
            long elapsedRealtimeMs,
            long loadDurationMs,
            IOException error,
            int errorCount) {
        SingleSampleLoadable castedLoadable = (SingleSampleLoadable) loadable;
        long bytesLoaded = castedLoadable.statsDataSource.getBytesRead();
        StatsDataSource dataSource = castedLoadable.statsDataSource;
        LoadEventInfo loadEventInfo =
                new LoadEventInfo(
                        castedLoadable.loadTaskId,
                        castedLoadable.dataSpec,
                        dataSource.getLastOpenedUri(),
                        dataSource.getLastResponseHeaders(),
                        elapsedRealtimeMs,
                        loadDurationMs,
                        bytesLoaded);
        // The load data's duration is passed through C.usToMs, whereas the other events pass
        // durationUs as it is.
        LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo =
                new LoadErrorHandlingPolicy.LoadErrorInfo(
                        loadEventInfo,
                        new com.google.android.exoplayer2.source.MediaLoadData(
                                1,
                                -1,
                                format,
                                0,
                                /* trackSelectionData= */ null,
                                /* mediaStartTimeUs= */ 0,
                                C.usToMs(durationUs)),
                        error,
                        errorCount);
        long retryDelayMs = loadErrorHandlingPolicy.getRetryDelayMsFor(loadErrorInfo);
        // Example: if the minimum retry count is 3, errors 1 and 2 are ignorable only when the
        // policy returns that constant as the delay, and error 3 is always ignorable.
        boolean errorCanBeIgnored =
                retryDelayMs == -9223372036854775807L
                        || errorCount >= loadErrorHandlingPolicy.getMinimumLoadableRetryCount(1);
        Loader.LoadErrorAction loadErrorAction;
        // Marks the load as finished without data, so readers get flag 4 through the else branch
        // of readData.
        if (treatLoadErrorsAsEndOfStream && errorCanBeIgnored) {
            Log.w("SingleSampleMediaPeriod",
                    "Loading failed, treating as end-of-stream.",
                    error);

            loadingFinished = true;
            loadErrorAction = Loader.DONT_RETRY;
        } else if (retryDelayMs != -9223372036854775807L) {
            // Retries after the policy's delay without resetting the error count.
            loadErrorAction = Loader.createRetryAction(false, retryDelayMs);
        } else {
            // A fatal error makes loader.hasFatalError true, which stops continueLoading;
            // SampleStream.maybeThrowError then rethrows it unless errors are treated as end of
            // stream.
            loadErrorAction = Loader.DONT_RETRY_FATAL;
        }
        // Only when the chosen action is not a retry is the task id passed back to the policy, as
        // on completion and cancel.
        boolean wasCanceled = !loadErrorAction.isRetry();
        eventDispatcher.loadError(
                loadEventInfo,
                1,
                -1,
                format,
                0,
                /* trackSelectionData= */ null,
                /* mediaStartTimeUs= */ 0,
                durationUs,
                error,
                wasCanceled);
        if (wasCanceled) {
            loadErrorHandlingPolicy.onLoadTaskConcluded(castedLoadable.loadTaskId);
        }
        return loadErrorAction;
    }
}
