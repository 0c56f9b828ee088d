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
import d.e.b.b.h0;
import d.e.b.b.i0;
import d.e.b.b.s1;
import d.e.b.b.w0;
import d.e.d.m.i_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows still images by drawing cached bitmaps straight onto the output Surface's Canvas. Each
 * sample read becomes one timed Entry in frames.
 */
public class ImageRenderer extends h0 {
    public static Paint clearPaint;

    static {
        // SRC mode makes each drawn bitmap replace the surface pixels rather than blend with them,
        // so transparent areas do not keep the previous image.
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public Surface surface;
    public boolean outputEnded;
    public List<Entry> frames = new ArrayList<>();
    public final TaggedSampleBuffer inputBuffer;
    public int lastRenderedIndex;
    public w0 format;
    public long streamOffset;
    public boolean paused;

    public ImageRenderer(int trackType) {
        super(trackType);
        this.inputBuffer = new TaggedSampleBuffer(1);
    }

    @Override
    public String b() {
        return "ExoImageRenderer";
    }

    @Override
    public void a(int messageType, Object message) {
        // message 1 carries the output surface
        if (messageType == 1) {
            surface = ((Surface) message);
            if (surface != null) {
                // Resetting the index makes the next render redraw the current entry onto the new
                // surface. A null surface keeps the index, and nothing is drawn until a surface is
                // set.
                lastRenderedIndex = -1;
            }
        }
    }

    @Override
    public boolean a() {
        return outputEnded;
    }

    @Override
    public boolean f() {
        return true;
    }

    @Override
    public int a(w0 format) {
        final String mimeType = format.w;
        if (mimeType != null && mimeType.contains("image")) {
            return s1.a(4);
        } else {
            return s1.a(0);
        }
    }

    @Override
    public void a(long positionUs, long elapsedRealtimeUs) {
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
    public void a(long positionUs, boolean joining) {
        // After this reset, frames is refilled from newly read samples and the next render always
        // draws.
        outputEnded = false;
        frames.clear();
        lastRenderedIndex = -1;
        i0.b(positionUs);
    }

    @Override
    public void a(w0[] formats, long startPositionUs, long offsetUs) {
        format = formats[0];
        streamOffset = offsetUs;
        outputEnded = false;
        i0.b(offsetUs);
        format.hashCode();
    }

    public void onBeforeDraw(long positionUs) {
    }

    public final long toRelativeTime(long timeUs) {
        // Times are made relative to the first buffered entry. With no entries the time is
        // returned unchanged.
        if (frames.size() > 0)
            return timeUs - frames.get(0).timeUs;
        return timeUs;
    }

    public void renderFrame(long positionUs) {
        // Nothing is read or drawn while p_2 is 0 or no surface is attached.
        if (p_2 != 0 && surface != null) {
            int res = 0;
            // -3: nothing read, -4: a sample buffer was read
            while (!outputEnded && res != -3) {
                res = a(s(), inputBuffer, false);
                if (res == -4) {
                    Bitmap thumbnail = null;
                    // The buffer's tag is the preferred cache key. Without it, the first format's
                    // l field is used as a filename and the missing tag is reported.
                    if (inputBuffer.t != null) {
                        thumbnail = ThumbnailCache.getInstance().getThumbnail(inputBuffer.t);
                    } else {
                        i_2.a().a(new IllegalStateException("No cache, format is not valid"));

                        final String filename = t()[0] != null ? t()[0].l : null;
                        if (!TextUtils.isEmpty(filename)) {
                            thumbnail = ThumbnailCache.getInstance().getThumbnail(filename);
                        }
                    }
                    // A sample whose bitmap is not found adds no entry, so the previous image
                    // stays on screen for that time.
                    if (thumbnail != null)
                        frames.add(new Entry(inputBuffer.p, thumbnail));
                }
                // Once g() reports true, outputEnded stops all further reads until a reset.
                if (inputBuffer.g()) {
                    outputEnded = true;
                }
                inputBuffer.d();
            }

            // Picks the last entry whose timeUs is not after positionUs. Before the first entry it
            // clamps to 0, and past the last it uses the last. Example: entries at 0, 2000000 and
            // 5000000 with positionUs 3000000 give 1. An empty list gives -1, and nothing is
            // drawn.
            int target = frames.size() - 1;
            for (int i = 0; i < frames.size(); i++) {
                if (positionUs < frames.get(i).timeUs) {
                    target = Math.max(0, i - 1);
                    break;
                }
            }
            // Draws only when the chosen entry changes, so a still image is not redrawn on every
            // render call.
            if (target >= 0 && target != lastRenderedIndex) {
                toRelativeTime(positionUs);
                lastRenderedIndex = target;
                Bitmap image = frames.get(target).bitmap;
                onBeforeDraw(toRelativeTime(positionUs));
                try {
                    Canvas canvas = surface.lockCanvas(null);
                    // The bitmap is stretched to the full canvas size and its aspect ratio is not
                    // kept.
                    canvas.drawBitmap(image, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), clearPaint);
                    surface.unlockCanvasAndPost(canvas);
                } catch (IllegalStateException e) {
                    i_2.a().a(e);
                }
            }
        }
    }

    @Override
    public void v() {
        outputEnded = false;
        frames.clear();
        lastRenderedIndex = -1;
    }
}
