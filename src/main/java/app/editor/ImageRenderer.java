/*
 * Plays still images inside an ExoPlayer pipeline by turning each read sample into a bitmap and
 * painting it onto an attached Surface. Each render call drains the source into inputBuffer. It
 * looks up each sample's bitmap in ThumbnailCache by its tag, or by the stream format id as a
 * fallback, and appends it with its timestamp to frames. It then picks the last frame whose time
 * is not after the playback position and draws it over the whole canvas. lastRenderedIndex stops
 * the same frame from being redrawn. It is reset to -1 on a new surface, a position reset or
 * disable, which forces the next draw.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Surface;

import app.ThumbnailCache;
import app.media.source.TaggedSampleBuffer;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class ImageRenderer extends BaseRenderer {
    /**
     * SRC transfer mode makes each drawn bitmap replace the surface pixels, alpha included,
     * instead of blending over the previous frame.
     */
    public static Paint clearPaint;

    static {
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public Surface surface;
    public boolean outputEnded;
    /**
     * Entries are appended in read order, and the frame search in renderFrame relies on ascending
     * timeUs.
     */
    public List<Entry> frames = new ArrayList<>();
    public final TaggedSampleBuffer inputBuffer;
    public int lastRenderedIndex;
    public Format format;
    public long streamOffset;
    public boolean paused;

    public ImageRenderer(int trackType) {
        super(trackType);
        this.inputBuffer = new TaggedSampleBuffer(1);
    }

    @Override
    public String getName() {
        return "ExoImageRenderer";
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        // message 1 carries the output surface
        if (messageType == 1) {
            surface = ((Surface) message);
            if (surface != null) {
                // Resetting the index makes the next render draw onto the new surface even if the
                // chosen frame has not changed.
                lastRenderedIndex = -1;
            }
        }
    }

    @Override
    public boolean isEnded() {
        return outputEnded;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int supportsFormat(Format format) {
        final String mimeType = format.sampleMimeType;
        // This is a substring test, so any MIME type containing "image" qualifies and a null MIME
        // type is rejected.
        if (mimeType != null && mimeType.contains("image")) {
            return RendererCapabilities.create(4);
        } else {
            return RendererCapabilities.create(0);
        }
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
        if (paused)
            return;
        renderFrame(positionUs);
    }

    public static class Entry {
        public long timeUs;
        public Bitmap bitmap;

        public Entry(long timeUs, Bitmap bitmap) {
            this.timeUs = timeUs;
            this.bitmap = bitmap;
        }
    }

    @Override
    public void onPositionReset(long positionUs, boolean joining) {
        outputEnded = false;
        // Bitmaps read before the reset are dropped and read again from the source at the new
        // position.
        frames.clear();
        lastRenderedIndex = -1;
        C.usToMs(positionUs);
    }

    @Override
    public void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs) {
        format = formats[0];
        streamOffset = offsetUs;
        outputEnded = false;
        C.usToMs(offsetUs);
        format.hashCode();
    }

    public void onBeforeDraw(long positionUs) {
    }

    /**
     * Gives a time relative to the first stored frame. For example, a first frame at 1,000,000 and
     * an input of 1,500,000 give 500,000. With no frames the input is returned unchanged.
     */
    public final long toRelativeTime(long timeUs) {
        if (frames.size() > 0)
            return timeUs - frames.get(0).timeUs;
        return timeUs;
    }

    public void renderFrame(long positionUs) {
        // Nothing is read or drawn while the renderer is disabled or no surface is attached.
        if (getState() != 0 && surface != null) {
            int res = 0;
            // -3: nothing read, -4: a sample buffer was read
            while (!outputEnded && res != -3) {
                res = readSource(getFormatHolder(), inputBuffer, 0);
                if (res == -4) {
                    Bitmap thumbnail = null;
                    if (inputBuffer.tag != null) {
                        thumbnail = ThumbnailCache.getInstance().getThumbnail(inputBuffer.tag);
                    } else {
                        // Without a tag, the first stream format's id is used as the cache key,
                        // and an empty or missing id yields no bitmap.
                        FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("No cache, format is not valid"));

                        final String filename = getStreamFormats()[0] != null ? getStreamFormats()[0].id : null;
                        if (!TextUtils.isEmpty(filename)) {
                            thumbnail = ThumbnailCache.getInstance().getThumbnail(filename);
                        }
                    }
                    if (thumbnail != null)
                        frames.add(new Entry(inputBuffer.timeUs, thumbnail));
                }
                if (inputBuffer.isEndOfStream()) {
                    outputEnded = true;
                }
                inputBuffer.clear();
            }

            // Trace with frames at 0, 2,000,000 and 5,000,000. Position 3,000,000 stops at index 2
            // and selects 1, while position 6,000,000 never breaks and keeps the last index, 2. A
            // position before the first frame selects 0, and an empty list leaves -1, so nothing
            // is drawn.
            int target = frames.size() - 1;
            for (int i = 0; i < frames.size(); i++) {
                if (positionUs < frames.get(i).timeUs) {
                    target = Math.max(0, i - 1);
                    break;
                }
            }
            if (target >= 0 && target != lastRenderedIndex) {
                toRelativeTime(positionUs);
                // The index is recorded before drawing, so a failed draw is not retried until the
                // target changes or a reset clears it.
                lastRenderedIndex = target;
                Bitmap image = frames.get(target).bitmap;
                onBeforeDraw(toRelativeTime(positionUs));
                try {
                    Canvas canvas = surface.lockCanvas(null);
                    // A null source rect scales the whole bitmap to the canvas size without
                    // keeping its aspect ratio.
                    canvas.drawBitmap(image, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), clearPaint);
                    surface.unlockCanvasAndPost(canvas);
                } catch (IllegalStateException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    @Override
    public void onDisabled() {
        outputEnded = false;
        frames.clear();
        lastRenderedIndex = -1;
    }
}
