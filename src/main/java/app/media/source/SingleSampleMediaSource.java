package app.media.source;

import android.net.Uri;

import b.x.v;

import d.e.b.b.b1;
import d.e.b.b.k2.b0;
import d.e.b.b.k2.j_2;
import d.e.b.b.k2.o0;
import d.e.b.b.k2.y;
import d.e.b.b.o2.a0;
import d.e.b.b.o2.k;
import d.e.b.b.o2.n;
import d.e.b.b.o2.o;
import d.e.b.b.o2.x;
import d.e.b.b.w0;
import d.e.b.b.z1;

import java.util.Collections;

/**
 * Loads data at a given {@link Uri} as a single sample of a single {@link SingleSampleMediaPeriod}.
 */
public final class SingleSampleMediaSource extends j_2 {

    public final n dataSpec;
    public final k.a_2 dataSourceFactory;
    public final w0 format;
    public final long durationUs;
    public final x loadErrorHandlingPolicy;
    public final boolean treatLoadErrorsAsEndOfStream;

    public final z1 timeline;
    public final b1 mediaItem;

    public a0 transferListener;

    public SingleSampleMediaSource(
            String url,
            b1.h_2 localConfiguration,
            k.a_2 dataSourceFactory,
            long durationUs,
            x loadErrorHandlingPolicy,
            boolean treatLoadErrorsAsEndOfStream,
            Object tag
    ) {
        this.dataSourceFactory = dataSourceFactory;
        this.durationUs = durationUs;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.treatLoadErrorsAsEndOfStream = treatLoadErrorsAsEndOfStream;

        b1.c_2 mediaItemBuilder = new b1.c_2();
        // The item's own URI stays empty; the real URI comes from localConfiguration and is what
        // the data spec loads.
        mediaItemBuilder.b_4 = Uri.EMPTY;
        mediaItemBuilder.a = localConfiguration.a.toString();
        mediaItemBuilder.a(Collections.singletonList(localConfiguration));
        mediaItemBuilder.v_2 = tag;
        mediaItem = mediaItemBuilder.a();

        w0.b_2 formatBuilder = new w0.b_2();
        // The format takes its id from url and its other fields from localConfiguration.
        formatBuilder.a = url;
        formatBuilder.k = localConfiguration.b;
        formatBuilder.c = localConfiguration.c;
        formatBuilder.d = localConfiguration.d_4;
        formatBuilder.e = localConfiguration.e;
        formatBuilder.b = localConfiguration.f;
        format = formatBuilder.a();

        Uri uri = localConfiguration.a;
        // v.b is given the URI with the message that it must be set, before the data spec is built
        // from it.
        v.b(uri, "The uri must be set.");
        dataSpec =
                new n(
                        uri,
                        0L,
                        1,
                        null,
                        Collections.emptyMap(),
                        0L,
                        -1L,
                        null,
                        1,
                        null);

        // Built once with the given duration and shared by every period.
        timeline =
                new o0(
                        durationUs,
                        true,
                        false,
                        false,
                        null,
                        mediaItem);
    }

    @Override
    public b1 a() {
        return mediaItem;
    }

    /**
     * The listener is stored before the timeline is published, so periods created afterwards
     * receive it.
     */
    @Override
    public void a(a0 mediaTransferListener) {
        transferListener = mediaTransferListener;
        a(timeline);
    }

    @Override
    public void g() {
        // Do nothing.
    }

    @Override
    public y a(b0.a_2 id, o allocator, long startPositionUs) {
        // Every period shares the same data spec, format and policy, and each loads the sample on
        // its own.
        return new SingleSampleMediaPeriod(
                dataSpec, dataSourceFactory, transferListener, format, durationUs, loadErrorHandlingPolicy, c.a(0, id, 0L), treatLoadErrorsAsEndOfStream);
    }

    @Override
    public void a(y mediaPeriod) {
        ((SingleSampleMediaPeriod) mediaPeriod).loader.a(null);
    }

    @Override
    public void b() {
        // Do nothing.
    }
}
