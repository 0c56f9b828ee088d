/*
 * Wraps one subtitle configuration as a media source with a fixed single-period timeline. The
 * constructor derives everything once. It builds a MediaItem with an empty URI, taking its media
 * id and subtitle list from the configuration. It builds a Format from the configuration's MIME
 * type, language, flags and label, with url as the id, and a DataSpec for the configuration's URI.
 * prepareSourceInternal stores the transfer listener and publishes the timeline, and each
 * createPeriod then passes these shared values and that listener to a new SingleSampleMediaPeriod.
 */
package app.media.source;

import android.net.Uri;

import com.google.android.exoplayer2.util.Assertions;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;

import java.util.Collections;

/**
 * Loads data at a given {@link Uri} as a single sample of a single {@link SingleSampleMediaPeriod}.
 */
public final class SingleSampleMediaSource extends BaseMediaSource {

    /**
     * Every period created by this source shares this spec and the format, policy and flag fields
     * below.
     */
    public final DataSpec dataSpec;
    public final DataSource.Factory dataSourceFactory;
    public final Format format;
    public final long durationUs;
    public final LoadErrorHandlingPolicy loadErrorHandlingPolicy;
    public final boolean treatLoadErrorsAsEndOfStream;

    public final Timeline timeline;
    public final MediaItem mediaItem;

    /**
     * Stays null until prepareSourceInternal runs; a period created before that gets null, and its
     * continueLoading then adds no listener.
     */
    public TransferListener transferListener;

    public SingleSampleMediaSource(
            String url,
            MediaItem.Subtitle localConfiguration,
            DataSource.Factory dataSourceFactory,
            long durationUs,
            LoadErrorHandlingPolicy loadErrorHandlingPolicy,
            boolean treatLoadErrorsAsEndOfStream,
            Object tag
    ) {
        this.dataSourceFactory = dataSourceFactory;
        this.durationUs = durationUs;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.treatLoadErrorsAsEndOfStream = treatLoadErrorsAsEndOfStream;

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        // The item's own URI is Uri.EMPTY; the subtitle URI goes into the media id and the
        // subtitle list instead.
        mediaItemBuilder.setUri(Uri.EMPTY);
        mediaItemBuilder.setMediaId(localConfiguration.uri.toString());
        mediaItemBuilder.setSubtitles(Collections.singletonList(localConfiguration));
        mediaItemBuilder.setTag(tag);
        mediaItem = mediaItemBuilder.build();

        Format.Builder formatBuilder = new Format.Builder();
        // The format id comes from url, not from the subtitle URI.
        formatBuilder.setId(url);
        formatBuilder.setSampleMimeType(localConfiguration.mimeType);
        formatBuilder.setLanguage(localConfiguration.language);
        formatBuilder.setSelectionFlags(localConfiguration.selectionFlags);
        formatBuilder.setRoleFlags(localConfiguration.roleFlags);
        formatBuilder.setLabel(localConfiguration.label);
        format = formatBuilder.build();

        Uri uri = localConfiguration.uri;
        // Assertions.checkNotNull is given the URI with the message that it must be set, before the data spec is built
        // from it.
        Assertions.checkNotNull(uri, "The uri must be set.");
        // Reads the whole resource from position 0, with length -1, no body and no request
        // headers.
        dataSpec =
                new DataSpec.Builder()
                        .setUri(uri)
                        .setUriPositionOffset(0L)
                        .setHttpMethod(1)
                        .setHttpBody(null)
                        .setHttpRequestHeaders(Collections.emptyMap())
                        .setPosition(0L)
                        .setLength(-1L)
                        .setKey(null)
                        .setFlags(1)
                        .setCustomData(null).build();

        // Built once from durationUs and mediaItem, and published again on each prepare.
        timeline =
                new SinglePeriodTimeline(
                        durationUs,
                        true,
                        false,
                        false,
                        null,
                        mediaItem);
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    public void prepareSourceInternal(TransferListener mediaTransferListener) {
        transferListener = mediaTransferListener;
        // Publishes the timeline straight away, with nothing to load first.
        refreshSourceInfo(timeline);
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() {
        // Do nothing.
    }

    @Override
    public MediaPeriod createPeriod(MediaSource.MediaPeriodId id, Allocator allocator, long startPositionUs) {
        // Each period gets its own event dispatcher bound to id, at window index 0 with a time
        // offset of 0.
        return new SingleSampleMediaPeriod(
                dataSpec, dataSourceFactory, transferListener, format, durationUs, loadErrorHandlingPolicy, createEventDispatcher(0, id, 0L), treatLoadErrorsAsEndOfStream);
    }

    /**
     * Expects a period created by createPeriod, and releases its loader without a release
     * callback.
     */
    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        ((SingleSampleMediaPeriod) mediaPeriod).loader.release(null);
    }

    @Override
    public void releaseSourceInternal() {
        // Do nothing.
    }
}
