/*
 * Trim panel for one media item: a thumbnail strip, a range seek bar and a playhead line over a
 * window of the clip. Before setupTrimUi, which TrimPlayerListener calls once the player knows its
 * duration, the caller must set player, media and secondaryView. Range drags seek the player with
 * a 100 ms debounce, and a release commits trimStart/trimEnd. Zoom in pushes the selection onto
 * trimStack so it becomes the window, and zoom out pops it. positionUpdater moves the line and
 * pauses at trimEnd. Confirm, cancel and refresh report to listener and then call reset, which
 * stops the update loop and detaches playerListener.
 */
package app.editor.background;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.rangeview.RangeSeekBarView;
import com.velvavo.glsurface.VideoBaseGlSurfaceView;
import com.velvavo.project.MediaData;
import com.velvavo.transcoder.App;
import com.velvavo.transcoder.TrimParams;
import com.velvavo.videoeditor.EditorActivity;
import com.velvavo.videoeditor.R;

import app.editor.EffectRefreshListener;
import app.editor.PlaylistController;
import app.editor.StorageUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import video.preload.PlaybackSettings;
import video.preload.VideoPreloader;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * Trim editor panel. trimStart/trimEnd hold the selection in absolute media milliseconds. The top
 * of trimStack, or 0..player.getDuration() when the stack is empty, is the window that the seek bar and the
 * thumbnail strip map onto.
 */
public class TrimPanel extends ViewSlot implements EffectRefreshListener {
    public PlaylistController host;
    public SimpleExoPlayer player;
    public final VideoBaseGlSurfaceView glView;

    /**
     * Debounces seeks from range drags; only the last request within 100 ms runs.
     */
    public Handler handler = new Handler();
    /**
     * Carries the positionUpdater loop; reset clears it, which ends the loop.
     */
    public Handler frameHandler = new Handler();
    /**
     * Taken from the activity's editor in the constructor; when that is null, setupTrimUi creates
     * one.
     */
    public VideoPreloader frameExtractor;
    public long trimStart, trimEnd;
    public LinearLayout framesContainer;
    public View positionLine;
    public TrimListener listener;
    public Stack<TrimParams> trimStack;
    /**
     * 8 dp in pixels, taken off the strip width whenever a time is mapped to a horizontal
     * position.
     */
    public int edgePadding;
    /**
     * scrubbing is true while a range thumb is dragged and stops the pause at trimEnd.
     * framesLoading marks that this panel created frameExtractor itself.
     */
    public boolean scrubbing, framesLoading;
    public MediaData media;

    /**
     * Gets the confirmed range, or null when the trim is cancelled or refreshed.
     */
    public interface TrimListener {
        void onTrimChanged(TrimParams params);
    }

    /**
     * Under one hour the result is minutes:seconds:milliseconds, e.g. 83456 gives "01:23:456".
     * From one hour up, the milliseconds are dropped: 3723000 gives "01:02:03". Hours wrap at 24.
     */
    public String formatTime(long time) {
        int milliseconds = (int) (time % 1000);
        int seconds = (int) (time / 1000) % 60 ;
        int minutes = (int) ((time / (1000 * 60)) % 60);
        int hours   = (int) ((time / (1000 * 60 * 60)) % 24);
        if (hours == 0) {
            return String.format(Locale.US, "%02d:%02d:%03d", minutes, seconds, milliseconds);
        } else {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    /**
     * parent must be an EditorActivity.EditorPanelHost, or the casts throw ClassCastException. The
     * handlers above are created on the constructing thread's looper.
     */
    public TrimPanel(PlaylistController host, PanelHost parent) {
        this.host = host;
        trimStack = new Stack<>();
        edgePadding = StorageUtils.dpToPx(App.appContext, 8.0F);
        glView = (VideoBaseGlSurfaceView) ((EditorActivity.EditorPanelHost) parent).findView(R.id.video_v);
        frameExtractor = ((EditorActivity.EditorPanelHost) parent).editor.frameExtractor;
    }

    @Override
    public void reset() {
        // The extractor gets shutdown() only when this panel created it (framesLoading). An extractor
        // taken from the activity is left running.
        if (framesLoading && frameExtractor != null) {
            frameExtractor.shutdown();
        }
        // Clearing with null removes any pending positionUpdater run, so it is not rescheduled.
        frameHandler.removeCallbacksAndMessages(null);
        // player must already be set here, or this call throws.
        player.removeListener(playerListener);
    }

    /**
     * Example: 1500 and 9000 are shown as "00:01:500  -  00:09:000".
     */
    public final void showRange(TextView timeline, long start, long end) {
        timeline.setText(String.format(Locale.US, "%s  -  %s", formatTime(start), formatTime(end)));
    }

    /**
     * Expects player, media and the panel view (secondaryView) to be set. A null initialTrim selects the whole clip.
     */
    public final void setupTrimUi(TrimParams initialTrim) {
        View zoomIn = secondaryView.findViewById(R.id.zoom_in);
        View zoomOut = secondaryView.findViewById(R.id.zoom_out);
        // Zoom out starts disabled; the zoom handlers below enable it after a push.
        zoomOut.setEnabled(false);

        // Every fraction below is relative to this player duration, not to the media's stored
        // duration.
        long totalDuration = player.getDuration();

        // A gap of more than 500 ms is reported as an IllegalStateException. The media then
        // takes the player's value, and an unset (<=0) or too-long initial end is clamped to it.
        if (Math.abs(media.getTotalDuration() - totalDuration) > 500L) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Duration was wrong "
                    + media.getTotalDuration() + " should be " + totalDuration));
            media.setTotalDuration(totalDuration);
            if (initialTrim != null && (initialTrim.end <= 0 || initialTrim.end > totalDuration)) {
                initialTrim.end = totalDuration;
            }
        }

        // Zoom in starts enabled only when an initial trim was given and differs from the current
        // window, which is 0..duration while trimStack is empty.
        zoomIn.setEnabled(initialTrim != null && !initialTrim.identical(currentTrim()));

        positionLine = secondaryView.findViewById(R.id.position_line);
        framesContainer = secondaryView.findViewById(R.id.frames_container);
        final Context context = framesContainer.getContext();
        // Posted so the strip has been measured. If its width or height is still 0 no thumbnails
        // are added, and refreshFrames later finds nothing to update.
        framesContainer.post(() -> {
            if (framesContainer.getMeasuredWidth() <= 0 || framesContainer.getMeasuredHeight() <= 0)
                return;
            int imageWidth = StorageUtils.dpToPx(context, 62);
            // Example: a 1080 px strip with imageWidth 186 px gives ceil(5.8) = 6 thumbnails, the
            // last one partly clipped.
            int imageCount = (int) Math.ceil(framesContainer.getMeasuredWidth() * 1f / imageWidth);

            if (frameExtractor == null) {
                // Marks the extractor as owned by this panel, so reset shuts it down.
                framesLoading = true;
                SeekParameters opts = SeekParameters.NEXT_SYNC;
                // Extracted frames are cached in a ".frames" folder under the app cache directory.
                File cacheDir = new File(context.getCacheDir(), ".frames");
                frameExtractor = new VideoPreloader(
                        new PlaybackSettings(opts, true, null),
                        imageWidth, context, cacheDir, false, null);
            }

            for (int i = 0; i < imageCount; i++) {
                ImageView iv = new ImageView(context);
                iv.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageWidth));
                // Samples the whole clip evenly: for 20000 ms and 6 images the times are 0, 3333,
                // 6666, 10000, 13333 and 16666.
                long time = player.getDuration() * i / imageCount;
                // The ImageView's hashCode keys the request; the resulting file is loaded with
                // Picasso over a light grey placeholder.
                frameExtractor.enqueue(media.getMediaUri(), time, iv.hashCode(), file -> {
                    RequestCreator req = Picasso.get().load(file);
                    req.placeholder(new ColorDrawable(Color.LTGRAY));
                    req.into(iv, null);
                });
                framesContainer.addView(iv);
            }
        });

        RangeSeekBarView seekBarView = secondaryView.findViewById(R.id.stripRangeView);
        TextView timeline = secondaryView.findViewById(R.id.timeline);
        // This is the fraction of the bar that equals one second, e.g. 1000/20000 = 0.05. A
        // totalDuration of 0 would give Infinity. TrimPlayerListener only calls this once
        // player.getDuration() > 0.
        seekBarView.setMinValueFactor(1000f / totalDuration);

        if (initialTrim != null) {
            // The range is applied after layout as fractions of the full clip, e.g. 5000..15000 of
            // 20000 gives 0.25..0.75.
            trimStart = initialTrim.start;
            trimEnd = initialTrim.end;

            player.seekTo(trimStart);
            seekBarView.post(() -> seekBarView.setRange(
                    trimStart * 1f / totalDuration,
                    trimEnd * 1f / totalDuration, true
            ));
        } else {
            // Without an initial trim, trimStart keeps its current value (0 on a new panel) and
            // the seek bar is left at its own default range.
            trimEnd = totalDuration;
        }
        // Despite its name, this holds the last range seen by onRangeChanged and is overwritten on
        // every change. It is used to tell which thumb moved.
        TrimParams initialTrimFinal = new TrimParams(trimStart, trimEnd);

        seekBarView.listener = new RangeSeekBarView.RangeSeekBarListener() {
            @Override
            public void onRangeChanged(float v, float v1) {
                // v and v1 are fractions of the current window, e.g. window 10000..20000 with v =
                // 0.5 gives start 15000.
                TrimParams currentTrim = currentTrim();
                scrubbing = true;
                long start = currentTrim.start + (long) (currentTrim.duration() * v);
                long end = currentTrim.start + (long) (currentTrim.duration() * v1);

                // Only the shown start is clamped at 0; end is shown as computed.
                showRange(timeline, Math.max(0, start), end);
                long seeked = -1;
                // If start moved, the player seeks to start; otherwise, if end moved, it seeks to
                // end. If neither moved, no seek is scheduled.
                if (start != initialTrimFinal.start) seeked = start;
                else if (end != initialTrimFinal.end) seeked = end;
                if (seeked == -1) return;
                final long finalSeeked = seeked;

                // Dropping earlier posts means that during a fast drag only the seek from the last
                // event within 100 ms reaches the player.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> {
                    if (player != null) {
                        player.seekTo(player.getCurrentWindowIndex(), finalSeeked);
                    }
                }, 100);

                // Stored so the next event compares against this position.
                initialTrimFinal.start = start;
                initialTrimFinal.end = end;
            }

            @Override
            public void onRangeReleased(float v, float v1) {
                // On release the fractions are turned into absolute times and committed to
                // trimStart/trimEnd. Clearing scrubbing lets positionUpdater pause at the new
                // trimEnd again.
                TrimParams currentTrim = currentTrim();
                scrubbing = false;

                long start = currentTrim.start + (long) (currentTrim.duration() * v);
                long end = currentTrim.start + (long) (currentTrim.duration() * v1);

                trimStart = start;
                trimEnd = end;
                showRange(timeline, start, end);
                // Zoom in is enabled only while the selection is narrower than the window it was
                // picked from.
                zoomIn.setEnabled(!new TrimParams(trimStart, trimEnd).identical(currentTrim));
            }
        };

        showRange(timeline, trimStart, trimEnd);

        // Starts the playhead loop; it keeps posting itself until player is null or reset clears
        // frameHandler.
        frameHandler.post(positionUpdater);

        // Zoom into the selected range
        zoomIn.setOnClickListener(view -> {
            // The selection becomes the new window. The bar resets to 0..1 because the selection
            // now fills it, and the thumbnails are resampled over that range. trimStart and
            // trimEnd stay as they are.
            zoomOut.setEnabled(true);
            zoomIn.setEnabled(false);

            TrimParams newRange = new TrimParams(trimStart, trimEnd);
            trimStack.push(newRange);
            seekBarView.setRange(0, 1, true);

            refreshFrames(newRange);
        });

        // Return to the previous zoom level
        zoomOut.setOnClickListener(view -> {
            // An empty stack gives null, so the click does nothing.
            TrimParams old = trimStack.isEmpty() ? null : trimStack.pop();
            if (old != null) {
                zoomOut.setEnabled(!trimStack.isEmpty());
                zoomIn.setEnabled(true);

                // The popped window becomes the selection again: the player seeks to its start and
                // trimStart/trimEnd are set to its bounds.
                player.seekTo(trimStart = old.start);
                showRange(timeline, trimStart, trimEnd = old.end);

                TrimParams currentTrim = currentTrim();
                // Example: popping 5000..15000 back to 0..20000 gives offs 5000, so the bar range
                // is 0.25..0.75.
                long offs = old.start - currentTrim.start;

                seekBarView.setRange(offs * 1f / currentTrim.duration(),
                        (offs + old.duration()) * 1f / currentTrim.duration(),
                        true);
                refreshFrames(currentTrim);
            }
        });

        positionLine.setOnTouchListener(new View.OnTouchListener() {
            float mPrevX;
            TrimParams mBegin;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // MOVE events before a DOWN have no mBegin and are ignored.
                if (event.getAction() == MotionEvent.ACTION_MOVE && mBegin != null) {
                    float newPosOnScreen = view.getTranslationX() + event.getX() - mPrevX;
                    float availableRange = framesContainer.getWidth() - edgePadding;

                    // The line is confined to the selection on screen. Example: availableRange 976
                    // px and window 0..20000 with selection 5000..15000 give limits 244 and 732
                    // px.
                    float minLeftOnScreen = availableRange
                            * (trimStart - mBegin.start) / mBegin.duration();
                    float maxRightOnScreen = availableRange
                            * (trimEnd - mBegin.start) / mBegin.duration();

                    newPosOnScreen = Math.max(minLeftOnScreen,
                            Math.min(maxRightOnScreen, newPosOnScreen));

                    // The player seeks only when the line actually moves. Continuing the example,
                    // 488 px maps back to 0 + 20000 * 488 / 976 = 10000 ms.
                    if (newPosOnScreen != view.getTranslationX()) {
                        view.setTranslationX(newPosOnScreen);
                        player.seekTo(mBegin.start +
                                (long) (mBegin.duration() * newPosOnScreen / availableRange));

                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPrevX = event.getX();
                    // The window is captured at touch down, so the whole drag maps against the
                    // same range.
                    mBegin = trimStack.isEmpty()
                            ? new TrimParams(0, player.getDuration()) : trimStack.peek();
                }
                // Returning true consumes every event, which keeps MOVE events coming to this
                // view.
                return true;
            }
        });
    }

    /**
     * Reuses the existing thumbnail views and spreads their times over params, e.g. window
     * 10000..20000 with 6 children gives 10000, 11666, 13333 and so on. A child that is not an
     * ImageView is skipped but still counts in the spacing.
     */
    public final void refreshFrames(TrimParams params) {
        int count = framesContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            if (framesContainer.getChildAt(i) instanceof ImageView) {
                ImageView iv = (ImageView) framesContainer.getChildAt(i);
                long time = params.start + params.duration() * i / count;
                frameExtractor.enqueue(media.getMediaUri(), time, iv.hashCode(), file -> {
                    RequestCreator req = Picasso.get().load(file);
                    req.placeholder(new ColorDrawable(Color.LTGRAY));
                    req.into(iv, null);
                });
            }
        }
    }

    /**
     * Reschedules itself every 20 ms while player.isPlaying() is true, else every 200 ms. It stops once
     * player is null.
     */
    public Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // Once player is null the runnable does not post itself again, which ends the loop.
            if (player != null) {
                long position = player.getCurrentPosition();

                // At or past trimEnd, and not while a thumb is being dragged, this calls
                // player.setPlayWhenReady(false).
                if (position >= trimEnd && !scrubbing) {
                    player.setPlayWhenReady(false);
                }

                // Same window as currentTrim(): the stack top, or 0..duration when the stack is
                // empty.
                TrimParams currentParams = trimStack.isEmpty()
                        ? new TrimParams(0, player.getDuration()) : trimStack.peek();
                // The line is left as it is while the window has no positive length, which also
                // avoids a division by zero.
                if (currentParams.duration() > 0) {
                    // Example: position 12000 in window 10000..20000 with 976 px gives 2000 * 976
                    // / 10000 = 195 px.
                    positionLine.setTranslationX((int) ((position - currentParams.start) *
                            (framesContainer.getWidth() - edgePadding) / currentParams.duration()));
                }
                // Polls every 20 ms while playing so the line moves smoothly, and every 200 ms
                // otherwise.
                frameHandler.postDelayed(this, player.isPlaying() ? 20 : 200);
            }
        }
    };

    /**
     * Returns the stack's own top object, not a copy, when the stack is not empty.
     */
    public final TrimParams currentTrim() {
        return trimStack.isEmpty()
                ? new TrimParams(0, player.getDuration()) : trimStack.peek();
    }

    public void onConfirmClick(View v) {
        // An empty or inverted selection does nothing: nothing is reported and the panel stays
        // open.
        if (trimEnd > trimStart) {
            TrimParams newRange = new TrimParams(trimStart, trimEnd);

            if (listener != null) {
                listener.onTrimChanged(newRange);
            }
            reset();
        }
    }
    public void onCancelClick(View v) {
        // Cancelling reports null, so the receiver gets no new range.
        if (listener != null) {
            listener.onTrimChanged(null);
        }
        reset();
    }

    @Override
    public void refresh() {
        // An effect refresh discards the pending selection, reporting null just as a cancel does.
        if (listener != null) {
            listener.onTrimChanged(null);
        }
        reset();
    }

    // Rewinds to the trim start when playback is resumed past the trim end
    public Player.EventListener playerListener = new Player.EventListener() {
        // Only onPlayWhenReadyChanged has its own logic; every other callback keeps its default.
        @Override public void onPlaybackSuppressionReasonChanged(int i) { Player.EventListener.super.onPlaybackSuppressionReasonChanged(i); }
        @Override public void onMediaItemTransition(MediaItem item, int reason) { Player.EventListener.super.onMediaItemTransition(item, reason); }
        @Override public void onPlaybackParametersChanged(PlaybackParameters parameters) { Player.EventListener.super.onPlaybackParametersChanged(parameters); }
        @Override public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { Player.EventListener.super.onTracksChanged(trackGroups, trackSelections); }
        @Override public void onEvents(Player wrapper, Player.Events events) { Player.EventListener.super.onEvents(wrapper, events); }
        @Override public void onPlayerError(ExoPlaybackException error) { Player.EventListener.super.onPlayerError(error); }
        @Override public void onTimelineChanged(Timeline timeline, int reason) { Player.EventListener.super.onTimelineChanged(timeline, reason); }
        @Override public void onTimelineChanged(Timeline timeline, Object manifest, int reason) { Player.EventListener.super.onTimelineChanged(timeline, manifest, reason); }
        @Override public void onStaticMetadataChanged(List<Metadata> list) { Player.EventListener.super.onStaticMetadataChanged(list); }
        @Override public void onLoadingChanged(boolean z) { Player.EventListener.super.onLoadingChanged(z); }
        @Override public void onPlayerStateChanged(boolean z, int i) { Player.EventListener.super.onPlayerStateChanged(z, i); }
        @Override public void onSeekProcessed() { Player.EventListener.super.onSeekProcessed(); }
        @Override public void onShuffleModeEnabledChanged(boolean z) { Player.EventListener.super.onShuffleModeEnabledChanged(z); }
        @Override public void onRepeatModeChanged(int i) { Player.EventListener.super.onRepeatModeChanged(i); }
        @Override public void onPositionDiscontinuity(int i) { Player.EventListener.super.onPositionDiscontinuity(i); }
        @Override public void onIsPlayingChanged(boolean z) { Player.EventListener.super.onIsPlayingChanged(z); }
        @Override public void onPlaybackStateChanged(int i) { Player.EventListener.super.onPlaybackStateChanged(i); }
        @Override public void onIsLoadingChanged(boolean z) { Player.EventListener.super.onIsLoadingChanged(z); }
        @Override public void onPlayWhenReadyChanged(boolean z, int i) {
            // Jumps back when z is true and player.getContentPosition() has reached trimEnd, keeping playback
            // inside the selection.
            if (z && player.getContentPosition() >= trimEnd) {
                // The player seeks to trimStart, the selection start, not to the start of the zoom
                // window.
                player.seekTo(trimStart);
            }
        }
    };

}
