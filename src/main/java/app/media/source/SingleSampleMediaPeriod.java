package app.media.source;

import b.x.v;

import app.ThumbnailCache;

import d.e.b.b.e2.f_2;
import d.e.b.b.i0;
import d.e.b.b.k2.c0;
import d.e.b.b.k2.k0;
import d.e.b.b.k2.r0;
import d.e.b.b.k2.s0;
import d.e.b.b.k2.u;
import d.e.b.b.k2.y;
import d.e.b.b.m2.h_2;
import d.e.b.b.o2.a0;
import d.e.b.b.o2.k;
import d.e.b.b.o2.n;
import d.e.b.b.o2.t;
import d.e.b.b.o2.x;
import d.e.b.b.o2.z;
import d.e.b.b.p2.f0;
import d.e.b.b.p2.p;
import d.e.b.b.p2.s;
import d.e.b.b.w0;
import d.e.b.b.w1;
import d.e.b.b.x0;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A {@link y} that exposes a single sample.
 */
public final class SingleSampleMediaPeriod implements y, d.e.b.b.o2.y.b_2 {

    /**
     * Used to load the single sample.
     */
    public static final class SingleSampleLoadable implements d.e.b.b.o2.y.e_2 {

        public final long loadTaskId;
        public final n dataSpec;

        public final z statsDataSource;
        public String content;

        public SingleSampleLoadable(n dataSpec, k dataSource) {
            this.dataSpec = dataSpec;
            this.statsDataSource = new z(dataSource);
            this.loadTaskId = u.a();
        }

        @Override
        public void b() {
            // Do nothing.
        }

        /**
         * No bytes are read: the thumbnail cache is called for the URI and the URI string itself
         * becomes the sample. content stays null if that call throws, and f0.a still runs in
         * finally.
         */
        @Override
        public void a() {
            statsDataSource.b_4 = 0;
            try {
                String uri = dataSpec.a.toString();
                ThumbnailCache.getInstance().getThumbnail(uri);
                content = uri;
            } finally {
                f0.a(statsDataSource);
            }
        }
    }

    /**
     * A stream that provides access to the single sample.
     */
    public final class SampleStream implements k0 {

        /**
         * Goes 0, then 1 once the format is written to the holder, then 2 once the sample or flag
         * 4 is written. A seek turns 2 back into 1, so the sample is read again without resending
         * the format.
         */
        public int state;
        /**
         * Makes the downstream format event fire once per stream.
         */
        public boolean formatSent;

        @Override
        public boolean f() {
            return loadingFinished;
        }

        @Override
        public void a() {
            // loader.a is only consulted when load errors are not treated as end of stream.
            if (!treatLoadErrorsAsEndOfStream) {
                loader.a(Integer.MIN_VALUE);
            }
        }

        /**
         * Order matters: a finished stream only repeats flag 4, a format request wins over data,
         * and nothing is delivered until loading finishes. The string goes only into a
         * TaggedSampleBuffer; any other buffer gets flag 4, and either path moves the stream to
         * state 2.
         */
        @Override
        public int a(x0 formatHolder, f_2 buffer, boolean formatRequired) {
            maybeNotifyDownstreamFormat();
            if (state == 2) {
                buffer.b(4);
                return -4;
            }
            if (formatRequired || state == 0) {
                formatHolder.b = format;
                state = 1;
                return -5;
            }
            if (!loadingFinished) {
                return -3;
            }
            if (loadedData != null && buffer instanceof TaggedSampleBuffer) {
                buffer.b(1);
                buffer.p = 0;
                // When buffer.k() is true this returns without writing the tag or changing state,
                // so the next read reaches this point again.
                if (buffer.k()) {
                    return -4;
                }
                ((TaggedSampleBuffer) buffer).tag = loadedData;
            } else {
                buffer.b(4);
            }
            state = 2;
            return -4;
        }

        @Override
        public int a(long positionUs) {
            maybeNotifyDownstreamFormat();
            // Skipping to a positive position uses up the single sample: it returns 1 the first
            // time, and 0 afterwards or for positions up to 0.
            if (positionUs <= 0 || state == 2) {
                return 0;
            }
            state = 2;
            return 1;
        }

        public final void maybeNotifyDownstreamFormat() {
            if (!formatSent) {
                eventDispatcher.a(
                        s.d(format.w),
                        format,
                        0,
                        /* trackSelectionData= */ null,
                        /* mediaTimeUs= */ 0);
                formatSent = true;
            }
        }
    }

    public final n dataSpec;
    public final k.a_2 dataSourceFactory;
    public final x loadErrorHandlingPolicy;
    public final boolean treatLoadErrorsAsEndOfStream;
    public final s0 trackGroupArray;
    public final ArrayList<SampleStream> sampleStreams;
    public final d.e.b.b.o2.y loader;
    public final w0 format;
    public final long durationUs;
    public final c0.a_2 eventDispatcher;

    public final a0 transferListener;
    public String loadedData;
    public boolean loadingFinished;

    /**
     * @param dataSpec The data to load.
     * @param dataSourceFactory The factory from which the {@link k} to read the data will
     *     be obtained.
     * @param transferListener The transfer listener which should be informed of any data transfers.
     *     May be null if progress monitoring is not required.
     * @param format The {@link w0} to be exposed by the source.
     * @param durationUs The duration of the media to be exposed by the source, in microseconds.
     * @param loadErrorHandlingPolicy The policy for the source's load errors.
     * @param eventDispatcher A dispatcher to notify of events.
     * @param treatLoadErrorsAsEndOfStream If load errors are treated as end-of-stream events.
     */
    public SingleSampleMediaPeriod(
            n dataSpec,
            k.a_2 dataSourceFactory,
            a0 transferListener,
            w0 format,
            long durationUs,
            x loadErrorHandlingPolicy,
            c0.a_2 eventDispatcher,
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
        trackGroupArray = new s0(new r0(format));
        sampleStreams = new ArrayList<>();
        loader = new d.e.b.b.o2.y("Loader:SingleSampleMediaPeriod");
    }

    @Override
    public void g() {
        // Do nothing.
    }

    /**
     * Nothing to prepare because the track group is fixed in the constructor, so the callback is
     * invoked at once.
     */
    @Override
    public void a(y.a_2 callback, long positionUs) {
        callback.a(this);
    }

    @Override
    public long a(h_2[] selections, boolean[] mayRetainStreamFlags, k0[] streams, boolean[] streamResetFlags, long positionUs) {
        // Streams that are deselected or may not be retained are dropped first, so the same index
        // can get a fresh stream in the same pass. Each new stream starts at state 0 and is
        // flagged as reset.
        for (int i = 0; i < selections.length; i++) {
            if (streams[i] != null && (selections[i] == null || !mayRetainStreamFlags[i])) {
                sampleStreams.remove(streams[i]);
                streams[i] = null;
            }
            if (streams[i] == null && selections[i] != null) {
                SampleStream stream = new SampleStream();
                sampleStreams.add(stream);
                streams[i] = stream;
                streamResetFlags[i] = true;
            }
        }
        return positionUs;
    }

    @Override
    public void a(long positionUs, boolean toKeyframe) {}

    @Override
    public long c(long positionUs) {
        // Rewinds finished streams so the single sample can be read again after the seek.
        for (int i = 0; i < sampleStreams.size(); i++) {
            SampleStream stream = sampleStreams.get(i);
            if (stream.state == 2) {
                stream.state = 1;
            }
        }
        return positionUs;
    }

    @Override
    public long a(long positionUs, w1 seekParameters) {
        return positionUs;
    }

    @Override
    public void b(long positionUs) {}

    @Override
    public boolean a(long positionUs) {
        // Starts at most one load: none once loading has finished, and none while loader.b() or
        // loader.a() is true.
        if (loadingFinished || loader.b() || loader.a()) {
            return false;
        }
        k dataSource = dataSourceFactory.a();
        // The transfer listener is optional and only attached when one was given.
        if (transferListener != null) {
            dataSource.a(transferListener);
        }
        SingleSampleLoadable loadable = new SingleSampleLoadable(dataSpec, dataSource);
        long elapsedRealtimeMs =
                loader.a(
                        loadable, this, ((t) loadErrorHandlingPolicy).a(1));
        eventDispatcher.c(
                new u(loadable.loadTaskId, dataSpec, elapsedRealtimeMs),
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
    public boolean a() {
        return loader.b();
    }

    @Override
    public long b() {
        return loadingFinished || loader.b() ? Long.MIN_VALUE : 0;
    }

    @Override
    public long c() {
        return loadingFinished ? Long.MIN_VALUE : 0;
    }

    @Override
    public long e() {
        return -9223372036854775807L;
    }

    @Override
    public s0 f() {
        return trackGroupArray;
    }

    // Loadable callbacks.

    @Override
    public void a(
            d.e.b.b.o2.y.e_2 loadable, long elapsedRealtimeMs, long loadDurationMs) {
        // The URI string becomes the sample, and loadingFinished is set before the completion
        // event is sent.
        SingleSampleLoadable castedLoadable = (SingleSampleLoadable) loadable;
        String content = castedLoadable.content;
        v.a((Object) content);
        loadedData = content;
        loadingFinished = true;
        z dataSource = castedLoadable.statsDataSource;
        // Bytes loaded are reported as 0 here, while the cancel and error paths report the stats
        // counter.
        u loadEventInfo =
                new u(
                        castedLoadable.loadTaskId,
                        castedLoadable.dataSpec,
                        dataSource.c,
                        dataSource.d,
                        elapsedRealtimeMs,
                        loadDurationMs,
                        0L);
        loadErrorHandlingPolicy.a(castedLoadable.loadTaskId);
        eventDispatcher.b(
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
    public void a(
            d.e.b.b.o2.y.e_2 loadable,
            long elapsedRealtimeMs,
            long loadDurationMs,
            boolean released) {
        SingleSampleLoadable castedLoadable = (SingleSampleLoadable) loadable;
        z dataSource = castedLoadable.statsDataSource;
        u loadEventInfo =
                new u(
                        castedLoadable.loadTaskId,
                        castedLoadable.dataSpec,
                        dataSource.c,
                        dataSource.d,
                        elapsedRealtimeMs,
                        loadDurationMs,
                        dataSource.b_4);
        loadErrorHandlingPolicy.a(castedLoadable.loadTaskId);
        eventDispatcher.a(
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
    public d.e.b.b.o2.y.c_2 a(
            d.e.b.b.o2.y.e_2 loadable,
            long elapsedRealtimeMs,
            long loadDurationMs,
            IOException error,
            int errorCount) {
        SingleSampleLoadable castedLoadable = (SingleSampleLoadable) loadable;
        long bytesLoaded = castedLoadable.statsDataSource.b_4;
        z dataSource = castedLoadable.statsDataSource;
        u loadEventInfo =
                new u(
                        castedLoadable.loadTaskId,
                        castedLoadable.dataSpec,
                        dataSource.c,
                        dataSource.d,
                        elapsedRealtimeMs,
                        loadDurationMs,
                        bytesLoaded);
        x.a_2 loadErrorInfo =
                new x.a_2(
                        loadEventInfo,
                        new d.e.b.b.k2.x(
                                1,
                                -1,
                                format,
                                0,
                                /* trackSelectionData= */ null,
                                /* mediaStartTimeUs= */ 0,
                                i0.b(durationUs)),
                        error,
                        errorCount);
        long retryDelayMs = ((t) loadErrorHandlingPolicy).a(loadErrorInfo);
        // The error count limit is the same policy value passed when the load was started; an
        // error can be ignored when no retry delay is given or that count is reached.
        boolean errorCanBeIgnored =
                retryDelayMs == -9223372036854775807L
                        || errorCount >= ((t) loadErrorHandlingPolicy).a(1);
        d.e.b.b.o2.y.c_2 loadErrorAction;
        // Ignoring the error also marks loading finished, so with no loaded data a read gets flag
        // 4 and no tag.
        if (treatLoadErrorsAsEndOfStream && errorCanBeIgnored) {
            p.a(
                    "Loading failed, treating as end-of-stream.",
                    error);

            loadingFinished = true;
            loadErrorAction = d.e.b.b.o2.y.d_4;
        } else if (retryDelayMs != -9223372036854775807L) {
            loadErrorAction = d.e.b.b.o2.y.a(false, retryDelayMs);
        } else {
            loadErrorAction = d.e.b.b.o2.y.e;
        }
        // Only when the chosen action's a() is false is the task id passed back to the policy, as
        // on completion and cancel.
        boolean wasCanceled = !loadErrorAction.a();
        eventDispatcher.a(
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
            loadErrorHandlingPolicy.a(castedLoadable.loadTaskId);
        }
        return loadErrorAction;
    }
}
