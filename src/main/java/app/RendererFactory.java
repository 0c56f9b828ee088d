/*
 * Builds ExoPlayer renderers with audio or video optionally left out. Each override calls the
 * default builder only when its flag is set; otherwise the output list gets no renderers of that
 * type, so a player built with this factory cannot render that kind of track.
 */
package app;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;

import java.util.ArrayList;

public class RendererFactory extends DefaultRenderersFactory {

    /**
     * Fixed at construction; the overrides read these flags whenever the player asks the factory
     * for renderers.
     */
    public final boolean audioEnabled;

    public final boolean videoEnabled;

    public RendererFactory(Context context, boolean enableAudio, boolean enableVideo) {
        super(context);
        audioEnabled = enableAudio;
        videoEnabled = enableVideo;
    }

    @Override
    public void buildVideoRenderers(Context context,
                  int extensionRendererMode, com.google.android.exoplayer2.mediacodec.MediaCodecSelector mediaCodecSelector,
                  boolean enableDecoderFallback, Handler eventHandler,
                  com.google.android.exoplayer2.video.VideoRendererEventListener videoRendererEventListener, long allowedVideoJoiningTimeMs,
                  ArrayList<Renderer> out) {
        // Skipping the super call leaves out without any video renderer, so video tracks in the
        // media go unrendered while audio can still play.
        if (videoEnabled) {
            super.buildVideoRenderers(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback,
                    eventHandler, videoRendererEventListener, allowedVideoJoiningTimeMs,
                    out);
        }
    }

    @Override
    public void buildAudioRenderers(Context context,
                  int extensionRendererMode,
                  com.google.android.exoplayer2.mediacodec.MediaCodecSelector mediaCodecSelector,
                  boolean enableDecoderFallback,
                  com.google.android.exoplayer2.audio.AudioSink audioSink,
                  Handler eventHandler,
                  com.google.android.exoplayer2.audio.AudioRendererEventListener audioRendererEventListener,
                  ArrayList<Renderer> out) {
        // Likewise, without this call no audio renderer is added, so audio is neither decoded nor
        // played.
        if (audioEnabled) {
            super.buildAudioRenderers(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback,
                    audioSink, eventHandler, audioRendererEventListener, out);
        }
    }
}
