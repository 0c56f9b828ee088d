/*
 * Builds renderers for a player that decodes video only: the audio builder adds nothing, so no
 * audio renderer is created. In low-latency mode a custom codec selector removes the first
 * hardware-accelerated decoder from the platform's list, keeps the others in their order, and
 * fails when that leaves nothing to use.
 */
package video.preload;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreloadRenderersFactory extends DefaultRenderersFactory {
    @Override
    public void buildAudioRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, AudioSink audioSink, Handler eventHandler, AudioRendererEventListener eventListener, ArrayList<Renderer> out) {
        // don't play audio
    }

    public PreloadRenderersFactory(Context context, boolean lowLatency) {
        super(context);
        setMediaCodecSelector(new MediaCodecSelector() {
            @Override
            public List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
                List<MediaCodecInfo> resultingList = MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
                // lowLatency is the constructor argument captured by the selector, so it is fixed
                // for the factory's lifetime.
                if (lowLatency) {
                    final List<MediaCodecInfo> filteredList = new ArrayList<>();
                    boolean skippedFirst = false;
                    // Drops the first hardware-accelerated decoder when there is more than one
                    if (resultingList.size() > 1) {
                        // Example: [hwA, hwB, sw] becomes [hwB, sw]; a list without hardware
                        // decoders is copied whole.
                        for (MediaCodecInfo decoder: resultingList) {
                            if (decoder.hardwareAccelerated && !skippedFirst) {
                                skippedFirst = true;
                            } else {
                                filteredList.add(decoder);
                            }
                        }
                    }
                    // With exactly one decoder the loop is skipped and the list stays empty, so
                    // this throws; an empty platform list returns an empty list instead.
                    if (!resultingList.isEmpty() && filteredList.isEmpty()) {
                        throw new IllegalStateException("No Exoplayer will be used");
                    }
                    return Collections.unmodifiableList(filteredList);
                }
                return resultingList;
            }
        });
    }
}
