/*
 * Builds a player renderers factory that inherits everything from DefaultRenderersFactory except
 * the video and audio build steps, whose overrides have empty bodies and so leave the out list
 * untouched. A player created with it gets no video or audio renderers from those steps, while the
 * remaining inherited steps run unchanged.
 */
package app.media.player;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.Renderer;

import java.util.ArrayList;

/**
 *
 * 媒体渲染器工厂
 *
 */
public class MediaRendererFactory extends DefaultRenderersFactory {

	/**
	 * Passes the context straight to DefaultRenderersFactory, keeping its default extension mode
	 * and decoder settings.
	 */
	public MediaRendererFactory( Context context ) {
		super( context );
	}

	// 不添加视频渲染器
	@Override
	public void buildVideoRenderers( Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, Handler eventHandler, VideoRendererEventListener videoRendererEventListener, long allowedVideoJoiningTimeMs, ArrayList<Renderer> out ) {

	}

	// 不添加音频渲染器
	@Override
	public void buildAudioRenderers( Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, AudioSink audioSink, Handler eventHandler, AudioRendererEventListener audioRendererEventListener, ArrayList<Renderer> out ) {

	}

}
