package app.media.player;

import android.content.Context;
import android.os.Handler;

import d.e.b.b.d2.r;
import d.e.b.b.d2.s;
import d.e.b.b.i2.v;
import d.e.b.b.o0;
import d.e.b.b.q2.z;
import d.e.b.b.r1;

import java.util.ArrayList;

/**
 *
 * 媒体渲染器工厂
 *
 */
public class MediaRendererFactory extends o0 {

	/**
	 * Only the context is passed on. Both overrides below leave the output list empty, so this
	 * factory never adds a video or an audio renderer.
	 */
	public MediaRendererFactory( Context context ) {
		super( context );
	}

	// 不添加视频渲染器
	@Override
	public void a( Context context, int extensionRendererMode, v mediaCodecSelector, boolean enableDecoderFallback, Handler eventHandler, z videoRendererEventListener, long allowedVideoJoiningTimeMs, ArrayList<r1> out ) {

	}

	// 不添加音频渲染器
	@Override
	public void a( Context context, int extensionRendererMode, v mediaCodecSelector, boolean enableDecoderFallback, s audioSink, Handler eventHandler, r audioRendererEventListener, ArrayList<r1> out ) {

	}

}
