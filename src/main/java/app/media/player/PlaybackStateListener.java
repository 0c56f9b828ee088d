package app.media.player;

import android.os.Handler;

import app.media.player.probe.model.VideoInfo;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.util.List;

/**
 *
 * 播放状态监听器
 *
 */
public class PlaybackStateListener implements Player.EventListener {
	
	// 播放引擎
	public final SimpleExoPlayer player;
	
	/**
	 * Set true only from the timeline callback, the first time the duration reported by player.getDuration()
	 * is above zero. It must hold a Boolean before any callback runs, because isReady unboxes it.
	 */
	public final Refs.ValueRef videoReady;
	
	// 起始位置
	public final Refs.ValueRef startPosition;
	
	/**
	 * Set true only when a track-change callback finds a video format. A source with no video
	 * track therefore never becomes ready here and is released only on error.
	 */
	public final Refs.ValueRef audioReady;
	
	/**
	 * On release every pending callback and message on this handler is dropped, so nothing queued
	 * runs against a released player.
	 */
	public final Handler handler;
	
	// 位置回调
	public final PositionCallback callback;
	
	/**
	 * Filled in place from the track formats and handed to the callback on release. Fields already
	 * set are never reset, so hasAudio stays true once seen.
	 */
	public final VideoInfo videoInfo;
	
	/**
	 * The refs are shared with the caller, and this listener mutates them. The caller can read the
	 * flags after the callbacks have run.
	 */
	public PlaybackStateListener( SimpleExoPlayer player, Refs.ValueRef videoReady, Refs.ValueRef startPosition, Refs.ValueRef audioReady, Handler handler, PositionCallback callback, VideoInfo videoInfo ) {
		this.player = player;
		this.videoReady = videoReady;
		this.startPosition = startPosition;
		this.audioReady = audioReady;
		this.handler = handler;
		this.callback = callback;
		this.videoInfo = videoInfo;
	}
	
	/**
	 * The order matters. Queued messages are cleared first, and the listener is detached before
	 * player.release(), so no further event reaches this object while the player is torn down. The
	 * callback runs last. startPosition must hold a Long (the value set by the timeline callback
	 * is a boxed long), otherwise the cast or the unboxing throws.
	 */
	public final void release() {
		handler.removeCallbacksAndMessages( null );
		// 移除监听器
		player.removeListener( this );
		// 释放播放器
		player.release();
		// 回调起始位置
		callback.onPosition( ( Long ) startPosition.value, videoInfo );
	}
	
	/**
	 * Callbacks that take no part in probing pass their arguments unchanged to the interface defaults.
	 */
	@Override
	public void onPlaybackSuppressionReasonChanged( int playbackState ) {
		Player.EventListener.super.onPlaybackSuppressionReasonChanged( playbackState );
	}
	
	@Override
	public void onMediaItemTransition( MediaItem mediaItem, int reason ) {
		Player.EventListener.super.onMediaItemTransition( mediaItem, reason );
	}
	
	@Override
	public void onPlaybackParametersChanged( PlaybackParameters playbackParameters ) {
		Player.EventListener.super.onPlaybackParametersChanged( playbackParameters );
	}
	
	/**
	 * Scans every format of every track group. If several video or audio formats are present, the
	 * last one scanned sets the stored values.
	 */
	@Override
	public void onTracksChanged( TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections ) {
		boolean hasVideo = false;
		if ( trackGroups != null ) {
			// 获取音轨与轨道下的媒体格式，找出视频的宽高与音频的声道
			for ( int i = 0; i < trackGroups.length ; i++ ) {
				TrackGroup trackGroup = trackGroups.get( i );
				if ( trackGroup != null ) {
					for ( int j = 0; j < trackGroup.length; j++ ) {
						Format format = trackGroup.getFormat( j );
						if ( format != null ) {
							// For video, width and height come from height and width when the
							// rotation is 90 or 270. For example, width=1920, height=1080 with
							// rotation 90 gives width 1080 and height 1920. Any other value,
							// including 180, keeps width as width.
							if ( MimeTypes.isVideo( format.sampleMimeType ) ) {
								hasVideo = true;
								// 获取视频相关信息
								int rotation = format.rotationDegrees;
								if ( rotation == 90 || rotation == 270 ) {
									videoInfo.width = format.height;
									videoInfo.height = format.width;
								} else {
									videoInfo.width = format.width;
									videoInfo.height = format.height;
								}
							} else if ( MimeTypes.isAudio( format.sampleMimeType ) ) {
								videoInfo.hasAudio = true;
								// Channel counts above two count as multichannel. 2 channels give
								// false and 6 give true.
								videoInfo.multiChannel = format.channelCount > 2;
							}
						}
					}
				}
			}
		}
		// The flag is only ever raised here, never cleared, so a later callback without video
		// leaves it true.
		if ( hasVideo ) {
			audioReady.value = true;
		}
		// 准备阶段，需要判断是否已获得持续时间和宽高
		if ( isReady() ) {
			release();
		}
	}
	
	@Override
	public void onEvents( Player source, Player.Events events ) {
		Player.EventListener.super.onEvents( source, events );
	}
	
	@Override
	public void onPlayerError( ExoPlaybackException error ) {
		// The text of the error is built and discarded. A playback error still releases, so the
		// callback receives whatever startPosition holds at that point.
		error.toString();
		release();
	}
	
	@Override
	public void onTimelineChanged( Timeline timeline, int reason ) {
		// The check on videoReady keeps the first position above zero. Later timeline changes do
		// not overwrite startPosition.
		if ( player.getDuration() > 0L && ! ( Boolean ) videoReady.value ) {
			videoReady.value = true;
			startPosition.value = player.getDuration();
		}
		if ( isReady() ) {
			release();
		}
	}
	
	@Override
	@Deprecated
	public void onTimelineChanged( Timeline timeline, Object manifest, int reason ) {
		Player.EventListener.super.onTimelineChanged( timeline, manifest, reason );
	}
	
	@Override
	public void onStaticMetadataChanged( List<com.google.android.exoplayer2.metadata.Metadata> cues ) {
		Player.EventListener.super.onStaticMetadataChanged( cues );
	}
	
	@Override
	@Deprecated
	public void onLoadingChanged( boolean isLoading ) {
		Player.EventListener.super.onLoadingChanged( isLoading );
	}
	
	@Override
	@Deprecated
	public void onPlayerStateChanged( boolean playWhenReady, int playbackState ) {
		Player.EventListener.super.onPlayerStateChanged( playWhenReady, playbackState );
	}
	
	@Override
	@Deprecated
	public void onSeekProcessed() {
		Player.EventListener.super.onSeekProcessed();
	}
	
	@Override
	public void onShuffleModeEnabledChanged( boolean shuffleModeEnabled ) {
		Player.EventListener.super.onShuffleModeEnabledChanged( shuffleModeEnabled );
	}
	
	@Override
	public void onPlayWhenReadyChanged( boolean playWhenReady, int reason ) {
		Player.EventListener.super.onPlayWhenReadyChanged( playWhenReady, reason );
	}
	
	@Override
	public void onRepeatModeChanged( int playbackState ) {
		Player.EventListener.super.onRepeatModeChanged( playbackState );
	}
	
	/**
	 * True only when both refs hold Boolean true. A null value throws on unboxing instead of
	 * returning false.
	 */
	public final boolean isReady() {
		return ( Boolean ) videoReady.value && ( Boolean ) audioReady.value;
	}
	
	@Override
	public void onIsPlayingChanged( boolean isPlaying ) {
		Player.EventListener.super.onIsPlayingChanged( isPlaying );
	}
	
	@Override
	public void onPositionDiscontinuity( int reason ) {
		Player.EventListener.super.onPositionDiscontinuity( reason );
	}
	
	@Override
	public void onPlaybackStateChanged( int playbackState ) {
		Player.EventListener.super.onPlaybackStateChanged( playbackState );
	}
	
	@Override
	public void onIsLoadingChanged( boolean loading ) {
		Player.EventListener.super.onIsLoadingChanged( loading );
	}
}
