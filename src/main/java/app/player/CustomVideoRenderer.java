package app.player;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * The editor's video renderer: ExoPlayer's MediaCodec video renderer, which the player's
 * renderers factory extends to report rendered positions.
 */
public class CustomVideoRenderer extends MediaCodecVideoRenderer {

    public CustomVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector, long allowedJoiningTimeMs,
                               boolean enableDecoderFallback, Handler eventHandler,
                               VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
        super(context, mediaCodecSelector, allowedJoiningTimeMs, enableDecoderFallback, eventHandler, eventListener,
                maxDroppedFramesToNotify);
    }
}
