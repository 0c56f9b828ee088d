/*
 * Receives the value PlaybackStateListener.release reads from startPosition, with the filled
 * VideoInfo.
 */
package app.media.player;

import app.media.player.probe.model.VideoInfo;

public interface PositionCallback {
	
	/**
	 * 准备阶段回调当前播放位置
	 *
	 * @param position 当前播放位置
	 */
	void onPosition( long position, VideoInfo videoInfo );
}
