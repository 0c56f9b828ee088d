package app;

import android.content.Context;
import android.os.Handler;

import d.e.b.b.o0;
import d.e.b.b.r1;

import java.util.ArrayList;

/**
 * Adds renderers only for enabled kinds. When a flag is off, its override leaves out unchanged, so
 * the player gets no renderer of that kind.
 */
public class RendererFactory extends o0 {

    public final boolean audioEnabled;

    public final boolean videoEnabled;

    public RendererFactory(Context context, boolean enableAudio, boolean enableVideo) {
        super(context);
        audioEnabled = enableAudio;
        videoEnabled = enableVideo;
    }

    @Override
    public void a(Context context,
                  int extensionRendererMode, d.e.b.b.i2.v mediaCodecSelector,
                  boolean enableDecoderFallback, Handler eventHandler,
                  d.e.b.b.q2.z videoRendererEventListener, long allowedVideoJoiningTimeMs,
                  ArrayList<r1> out) {
        // With video disabled, no video renderer is added to out.
        if (videoEnabled) {
            super.a(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback,
                    eventHandler, videoRendererEventListener, allowedVideoJoiningTimeMs,
                    out);
        }
    }

    @Override
    public void a(Context context,
                  int extensionRendererMode,
                  d.e.b.b.i2.v mediaCodecSelector,
                  boolean enableDecoderFallback,
                  d.e.b.b.d2.s audioSink,
                  Handler eventHandler,
                  d.e.b.b.d2.r audioRendererEventListener,
                  ArrayList<r1> out) {
        // With audio disabled, no audio renderer is added to out.
        if (audioEnabled) {
            super.a(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback,
                    audioSink, eventHandler, audioRendererEventListener, out);
        }
    }
}
