/*
 * Passes the media's stored trim to panel.setupTrimUi once the panel's player reports a positive
 * duration on a two-argument timeline change. Every other callback, including the three-argument
 * onTimelineChanged overload, just runs the interface default. Because panel.player is read inside
 * the callback, it must be set before the player fires this listener.
 */
package app.editor.background;

import com.velvavo.project.MediaData;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.List;

/**
 * One-shot listener. It builds the trim UI on the first timeline event where player.getDuration() > 0, then
 * unregisters itself so setup does not run twice.
 */
public class TrimPlayerListener implements Player.EventListener {
    /**
     * The panel whose player is checked and whose trim UI gets built.
     */
    public final TrimPanel panel;
    /**
     * Supplies the initial trim; per setupTrimUi, a null trim selects the whole clip.
     */
    public final MediaData data;

    public TrimPlayerListener(TrimPanel panel, MediaData params){
        this.panel = panel;
        this.data = params;
    }

    @Override public void onPlaybackSuppressionReasonChanged(int i) { Player.EventListener.super.onPlaybackSuppressionReasonChanged(i); }
    @Override public void onMediaItemTransition(MediaItem item, int reason) { Player.EventListener.super.onMediaItemTransition(item, reason); }
    @Override public void onPlaybackParametersChanged(PlaybackParameters parameters) { Player.EventListener.super.onPlaybackParametersChanged(parameters); }
    @Override public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { Player.EventListener.super.onTracksChanged(trackGroups, trackSelections); }
    @Override public void onEvents(Player wrapper, Player.Events events) { Player.EventListener.super.onEvents(wrapper, events); }
    @Override public void onPlayerError(ExoPlaybackException error) { Player.EventListener.super.onPlayerError(error); }
    /**
     * Events with getDuration() <= 0 leave the listener registered to wait for a later one.
     */
    @Override public void onTimelineChanged(Timeline timeline, int reason) {
        // The check reads panel.player rather than the timeline argument, so setup waits for the
        // player itself to report a positive duration.
        if (panel.player.getDuration() > 0) {
            panel.setupTrimUi(data.getTrim());
            // Removing the listener inside its own callback means later timeline changes never
            // rebuild the UI or add a second set of thumbnails.
            panel.player.removeListener(this);
        }
    }
    @Override public void onIsPlayingChanged(boolean isPlaying) { Player.EventListener.super.onIsPlayingChanged(isPlaying); }
    @Override public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled); }
    @Override public void onStaticMetadataChanged(List<Metadata> list) { Player.EventListener.super.onStaticMetadataChanged(list); }
    @Override public void onPlaybackStateChanged(int i) { Player.EventListener.super.onPlaybackStateChanged(i); }
    @Override public void onPlayWhenReadyChanged(boolean z, int i) { Player.EventListener.super.onPlayWhenReadyChanged(z, i); }
    @Override public void onPositionDiscontinuity(int i) { Player.EventListener.super.onPositionDiscontinuity(i); }
    @Override public void onPlayerStateChanged(boolean z, int i) { Player.EventListener.super.onPlayerStateChanged(z, i); }
    @Override public void onRepeatModeChanged(int i) { Player.EventListener.super.onRepeatModeChanged(i); }
    @Override public void onLoadingChanged(boolean isEnabled) { Player.EventListener.super.onLoadingChanged(isEnabled); }
    @Override public void onIsLoadingChanged(boolean isPlaying) { Player.EventListener.super.onIsLoadingChanged(isPlaying); }
    @Override public void onSeekProcessed() { Player.EventListener.super.onSeekProcessed(); }
    /**
     * This overload only defers to the default, so setup depends on the two-argument callback
     * above.
     */
    @Override public void onTimelineChanged(Timeline timeline, Object manifest, int reason) { Player.EventListener.super.onTimelineChanged(timeline, manifest, reason); }
}
