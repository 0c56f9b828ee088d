package app.media.player;

import android.os.Handler;

import app.media.player.probe.model.VideoInfo;

import d.e.b.b.b1;
import d.e.b.b.k1;
import d.e.b.b.k2.r0;
import d.e.b.b.k2.s0;
import d.e.b.b.m1;
import d.e.b.b.n1;
import d.e.b.b.p0;
import d.e.b.b.p2.s;
import d.e.b.b.w0;
import d.e.b.b.x1;
import d.e.b.b.z1;

import java.util.List;

/**
 *
 * 播放状态监听器
 *
 */
public class PlaybackStateListener implements n1.a_2 {
	
	// 播放引擎
	public final x1 player;
	
	/**
	 * Set true only from the timeline callback, the first time the position reported by player.w()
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
	public PlaybackStateListener( x1 player, Refs.ValueRef videoReady, Refs.ValueRef startPosition, Refs.ValueRef audioReady, Handler handler, PositionCallback callback, VideoInfo videoInfo ) {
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
	 * player.b(), so no further event reaches this object while the player is torn down. The
	 * callback runs last. startPosition must hold a Long (the value set by the timeline callback
	 * is a boxed long), otherwise the cast or the unboxing throws.
	 */
	public final void release() {
		handler.removeCallbacksAndMessages( null );
		// 移除监听器
		player.d_4.b( this );
		// 释放播放器
		player.b();
		// 回调起始位置
		callback.onPosition( ( Long ) startPosition.value, videoInfo );
	}
	
	/**
	 * Callbacks that take no part in probing pass their arguments unchanged to the m1 helpers.
	 */
	@Override
	public void a( int playbackState ) {
		m1.b( this, playbackState );
	}
	
	@Override
	public void a( b1 mediaItem, int reason ) {
		m1.a( this, mediaItem, reason );
	}
	
	@Override
	public void a( k1 playbackParameters ) {
		m1.a( this, playbackParameters );
	}
	
	/**
	 * Scans every format of every track group. If several video or audio formats are present, the
	 * last one scanned sets the stored values.
	 */
	@Override
	public void a( s0 trackGroups, d.e.b.b.m2.l trackSelections ) {
		boolean hasVideo = false;
		if ( trackGroups != null ) {
			// 获取音轨与轨道下的媒体格式，找出视频的宽高与音频的声道
			for ( int i = 0; i < trackGroups.l ; i++ ) {
				r0 trackGroup = trackGroups.m[ i ];
				if ( trackGroup != null ) {
					for ( int j = 0; j < trackGroup.l; j++ ) {
						w0 format = trackGroup.m[ j ];
						if ( format != null ) {
							// For video, width and height come from C and B when the rotation is
							// 90 or 270. For example, B=1920, C=1080 with rotation 90 gives width
							// 1080 and height 1920. Any other value, including 180, keeps B as
							// width.
							if ( s.g( format.w ) ) {
								hasVideo = true;
								// 获取视频相关信息
								int rotation = format.E;
								if ( rotation == 90 || rotation == 270 ) {
									videoInfo.width = format.C;
									videoInfo.height = format.B;
								} else {
									videoInfo.width = format.B;
									videoInfo.height = format.C;
								}
							} else if ( s.e( format.w ) ) {
								videoInfo.hasAudio = true;
								// Channel counts above two count as multichannel. J=2 gives false
								// and J=6 gives true.
								videoInfo.multiChannel = format.J > 2;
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
	public void a( n1 source, n1.b_2 events ) {
		m1.a( this, source, events );
	}
	
	@Override
	public void a( p0 error ) {
		// The text of the error is built and discarded. A playback error still releases, so the
		// callback receives whatever startPosition holds at that point.
		error.toString();
		release();
	}
	
	@Override
	public void a( z1 timeline, int reason ) {
		// The check on videoReady keeps the first position above zero. Later timeline changes do
		// not overwrite startPosition.
		if ( player.w() > 0L && ! ( Boolean ) videoReady.value ) {
			videoReady.value = true;
			startPosition.value = player.w();
		}
		if ( isReady() ) {
			release();
		}
	}
	
	@Override
	@Deprecated
	public void a( z1 timeline, Object manifest, int reason ) {
		m1.a( this, timeline, manifest, reason );
	}
	
	@Override
	public void a( List<d.e.b.b.j2.a_2> cues ) {
		m1.a( this, cues );
	}
	
	@Override
	@Deprecated
	public void a( boolean isLoading ) {
		m1.e( this, isLoading );
	}
	
	@Override
	@Deprecated
	public void a( boolean playWhenReady, int playbackState ) {
		m1.b( this, playWhenReady, playbackState );
	}
	
	@Override
	@Deprecated
	public void b() {
		m1.a( this );
	}
	
	@Override
	public void b( boolean shuffleModeEnabled ) {
		m1.c( this, shuffleModeEnabled );
	}
	
	@Override
	public void b( boolean playWhenReady, int reason ) {
		m1.a( this, playWhenReady, reason );
	}
	
	@Override
	public void c( int playbackState ) {
		m1.c( this, playbackState );
	}
	
	/**
	 * True only when both refs hold Boolean true. A null value throws on unboxing instead of
	 * returning false.
	 */
	public final boolean isReady() {
		return ( Boolean ) videoReady.value && ( Boolean ) audioReady.value;
	}
	
	@Override
	public void d( boolean isPlaying ) {
		m1.f( this, isPlaying );
	}
	
	@Override
	public void e( int reason ) {
		m1.d( this, reason );
	}
	
	@Override
	public void e( boolean enabled ) {
		m1.a( this, enabled );
	}
	
	@Override
	public void f( int playbackState ) {
		m1.a( this, playbackState );
	}
	
	@Override
	public void f( boolean loading ) {
		m1.b( this, loading );
	}
	
	@Override
	public void g( boolean enabled ) {
		m1.d( this, enabled );
	}
}
