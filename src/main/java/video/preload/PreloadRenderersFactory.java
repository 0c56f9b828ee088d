package video.preload;

import android.content.Context;
import android.os.Handler;

import d.e.b.b.d2.r;
import d.e.b.b.d2.s;
import d.e.b.b.i2.t;
import d.e.b.b.i2.v;
import d.e.b.b.i2.w;
import d.e.b.b.o0;
import d.e.b.b.r1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreloadRenderersFactory extends o0 {
    /**
     * Adds no audio renderers, so only video is decoded.
     */
    @Override
    public void a(Context context, int extensionRendererMode, v mediaCodecSelector, boolean enableDecoderFallback, s audioSink, Handler eventHandler, r eventListener, ArrayList<r1> out) {
        // don't play audio
    }

    public PreloadRenderersFactory(Context context, boolean lowLatency) {
        super(context);
        // Replaces the codec selector; only low latency changes the list.
        e = new v() {
            @Override
            public List<t> a(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws w.c_2 {
                List<t> resultingList = w.b(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
                if (lowLatency) {
                    final List<t> filteredList = new ArrayList<>();
                    boolean skippedFirst = false;
                    // Drops the first decoder flagged with g when there is more than one
                    if (resultingList.size() > 1) {
                        for (t decoder: resultingList) {
                            if (decoder.g && !skippedFirst) {
                                skippedFirst = true;
                            } else {
                                filteredList.add(decoder);
                            }
                        }
                    }
                    // A single decoder leaves the filtered list empty, so exactly one candidate
                    // throws here.
                    if (!resultingList.isEmpty() && filteredList.isEmpty()) {
                        throw new IllegalStateException("No Exoplayer will be used");
                    }
                    // An empty list comes back unchanged in shape when no decoder matched.
                    return Collections.unmodifiableList(filteredList);
                }
                return resultingList;
            }
        };
    }
}
