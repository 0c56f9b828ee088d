/*
 * Turns one sticker layer into a bitmap texture and a per-frame GL transform for a timed
 * transition track. The constructor sorts the layer's enter and exit animations into four flag
 * slots. update, progressAt and getBitmap each act only on their own slots: update builds the
 * transform from matrix and spin animations, progressAt returns the alpha, and getBitmap
 * rasterises the layer into a size-capped bitmap and, while a drawing animation runs, composites
 * it into a second bitmap. isDoneAt frees both bitmaps once the frame time leaves the layer's
 * range. Whichever of update or getBitmap runs first fills size.
 */
package app.render.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import app.background.render.PreviewRenderer;
import app.galtatec.FileBackedBitmap;
import app.editor.overlay.EditorUtils;
import app.callback.GlUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.overlay.text.BitmapLayer;
import app.overlay.text.LifeSpan;
import app.overlay.text.ShapeRenderer;
import app.overlay.text.Sticker;
import app.overlay.text.TextOverlay;
import app.ui.animation.AlphaAnimation;
import app.ui.animation.AnimationController;
import app.ui.animation.AnimationDrawer;
import app.ui.animation.AnimationType;
import app.ui.animation.BaseAnimation;
import app.ui.animation.BitmapMask;
import app.ui.animation.SpinAnimation;
import render.transition.TimedTransition;

public class LayerRenderer implements TimedTransition
{

    /**
     * Shared by every instance; SRC mode makes drawBitmap replace the pixels of layerCanvas
     * instead of blending, so the previous frame's drawing-animation output is wiped before the
     * new one is drawn.
     */
    public static Paint paint;

    static
    {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    // Time details
    public long currentTime;
    /**
     * View size in pixels, used by applyMatrix to normalise positions and sizes into GL
     * coordinates.
     */
    public Point viewSize;
    /**
     * Copy of the layer's time range taken at construction; describe compares it with the live
     * range to report a change.
     */
    public LifeSpan frame;


    /**
     * Longest side allowed for the rasterised bitmap before getBitmap scales the layer down.
     */
    public int maxSize;

    // Media
    public Sticker layer;
    public Bitmap bitmap;
    /**
     * Layer matrix shifted to the padded area's origin and divided by the downscale factor; set in
     * getBitmap and reused by the drawing-animation pass so both draw in the same space.
     */
    public Matrix drawMatrix;
    /**
     * Second canvas and bitmap used only for drawing animations, created lazily at the size of
     * bitmap and kept until isDoneAt frees them.
     */
    public Canvas layerCanvas;
    public Bitmap layerBitmap;
    /**
     * Unpadded layer width and height, filled on first use by update or getBitmap.
     */
    public PointF size;
    /**
     * Shadow padding added on every side of the layer rectangle before bounds are computed.
     */
    public float offsetY;
    public float offsetX;
    /**
     * Transform for the static case, computed on the first frame with no animation matrix and no
     * angle, then copied on later frames.
     */
    public float[] cachedMatrix;

    // State
    public boolean ready;
    public final boolean[] flags;

    // 4 slots
    //  - transition
    //  - alpha
    //  - drawing
    //  - static twist/rotation/spin

    public LayerRenderer(Sticker layer, Point viewSize)
    {
        this.layer = layer;
        this.viewSize = viewSize;

        final AnimationController controller = layer.animations;
        final boolean[] flags = new boolean[4];
        // Each animation marks exactly one slot, tested in this order, so an animation that is an
        // AnimationDrawer counts only as drawing; anything that is not a drawer, alpha or spin
        // falls into the transition slot.
        for (BaseAnimation enterAnimation : controller.enterAnimations)
        {
            if (enterAnimation instanceof AnimationDrawer) flags[2] = true;
            else if (enterAnimation instanceof AlphaAnimation) flags[1] = true;
            else if (enterAnimation instanceof SpinAnimation) flags[3] = true;
            else flags[0] = true;
        }
        for (BaseAnimation exitAnimation : controller.exitAnimations)
        {
            if (exitAnimation instanceof AnimationDrawer) flags[2] = true;
            else if (exitAnimation instanceof AlphaAnimation) flags[1] = true;
            else if (exitAnimation instanceof SpinAnimation) flags[3] = true;
            else flags[0] = true;
        }
        this.flags = flags;

        // At least 640; for example activeRenderers 1000 gives 680, and any count at or below 960
        // gives 640.
        maxSize = Math.max(PreviewRenderer.activeRenderers - 320, 640);

        // Shadows are padded by their absolute offset on both sides, so a shadowOffsetX of -6
        // gives offsetX 6 and widens the area by 12.
        offsetX = layer instanceof TextOverlay && ((TextOverlay) layer).state.hasShadow ? Math.abs(((TextOverlay) layer).state.shadowOffsetX) : 0;
        offsetY = layer instanceof TextOverlay && ((TextOverlay) layer).state.hasShadow ? Math.abs(((TextOverlay) layer).state.shadowOffsetY) : 0;
        frame = this.layer.timeRange.copy();
    }

    /**
     * Builds a debug string "start.end", adds ":ERstart.end" when the range differs from the copy
     * taken at construction, then lists up to 2*sample track times around the first time at or
     * after the layer start. For times {0,40,80,120}, start 50 and sample 1, sampleIndex is 2 and
     * the window [1,3) gives "[40,80]".
     */
    @Override
    public String describe(int trackSize, long[] times, int sample)
    {
        if (layer != null)
        {
            StringBuilder builder = new StringBuilder();
            builder.append(layer.timeRange.start).append(".").append(layer.timeRange.end);
            if (layer.timeRange.start != frame.start || layer.timeRange.end != frame.end)
                builder.append(":ER").append(frame.start).append(".").append(frame.end);

            if (layer.timeRange.end > 0)
            {
                builder.append(" :");
                // If no time reaches the start, sampleIndex stays trackSize and the window holds
                // the last sample entries.
                int sampleIndex = trackSize;
                for (int i = 0; i < trackSize; i++)
                {
                    if (times[i] >= layer.timeRange.start)
                    {
                        sampleIndex = i;
                        break;
                    }
                }
                int sStart = Math.max(0, sampleIndex - sample);
                int sEnd = Math.min(trackSize, sampleIndex + sample);
                builder.append("[");
                for (int i = sStart; i < sEnd; i++)
                {
                    builder.append(times[i]).append(i == sEnd - 1 ? "" : ",");
                }
                builder.append("]");
            }

            return builder.toString();
        }
        else
        {
            return "NULL";
        }
    }


    /**
     * Grows rect in layer-local space by the shape renderer's bounds, then maps it in place
     * through matrix; the caller's rect is modified.
     */
    public void expandBounds(RectF rect, Matrix matrix)
    {
        // Calculate all the bounds
        ShapeRenderer filter = layer.shapeRenderer;
        if (filter != null)
        {
            RectF filterRect = filter.drawer.getBounds(rect, filter.shape);
            // Make sure we never return the original rectF or we'll change reference
            if (filterRect != rect)
                rect.union(filterRect);
        }

        // mapRect yields the axis-aligned bounds of the transformed rectangle, so a rotation
        // enlarges the result.
        matrix.mapRect(rect);
    }


    /**
     * Writes the frame transform into the caller's array: an animation matrix wins, then a
     * non-zero spin angle, and otherwise the cached static transform.
     */
    @Override
    public void update(float[] transform, long frameTimeMs)
    {
        currentTime = frameTimeMs;
        if (size == null)
        {
            size = new PointF(layer.getWidth(), layer.getHeight());
        }

        // Init
        Matrix animMatrix = null;
        float angle = 0;

        // Static transition
        if (flags[0])
        {
            AnimationController controller = layer.animations;
            // Enter animations run in order, each receiving the matrix the previous one returned,
            // with time measured from the layer start.
            long elapsed = frameTimeMs - layer.timeRange.start;
            for (BaseAnimation animation : controller.enterAnimations)
            {
                animMatrix = controller.applyAnimation(animation, layer, elapsed, animMatrix);
            }
            // Exit animations are consulted only when no enter animation produced a matrix, and
            // they receive the time left until the layer end.
            if (animMatrix == null)
            {
                long remaining = layer.timeRange.end - frameTimeMs;
                for (BaseAnimation animation : controller.exitAnimations)
                {
                    animMatrix = controller.applyAnimation(animation, layer, remaining, animMatrix);
                }
            }
        }

        // Rotation twist
        if (flags[3])
        {
            AnimationController controller = layer.animations;
            SpinAnimation enterSpin = controller.spinSlots.getEnter();
            long elapsed = frameTimeMs - layer.timeRange.start;
            // The angle shrinks from params.factor toward 0 as the progress rises. With angle 90 and
            // progress 0.25 that gives 67.5. Exit uses the remaining time, so it mirrors this
            // toward the end.
            if (enterSpin != null && elapsed <= enterSpin.params.duration)
            {
                angle = enterSpin.params.factor - enterSpin.getProgress(elapsed) * enterSpin.params.factor;
            }
            else
            {
                SpinAnimation exitSpin = controller.spinSlots.getExit();
                if (exitSpin != null)
                {
                    long remaining = layer.timeRange.end - frameTimeMs;
                    // Outside both spin windows the angle stays 0, so the static or matrix path is
                    // used.
                    if (remaining <= exitSpin.params.duration)
                        angle = exitSpin.params.factor - exitSpin.getProgress(remaining) * exitSpin.params.factor;
                }
            }
        }

        if (animMatrix != null)
        {
            // preConcat makes the animation act in layer-local coordinates before the layer's
            // combined transform.
            Matrix matrix = new Matrix(layer.transform.getCombinedMatrix());
            matrix.preConcat(animMatrix);
            // translateM and scaleM multiply onto the existing array contents, so the array is
            // reset to identity first.
            EditorUtils.makeIdentityMatrix(transform);
            applyMatrix(transform, matrix, angle);
        }
        else if (angle != 0)
        {
            EditorUtils.makeIdentityMatrix(transform);
            applyMatrix(transform, layer.transform.getCombinedMatrix(), angle);
        }
        else
        {
            // The default (static) case
            if (cachedMatrix != null)
            {
                System.arraycopy(cachedMatrix, 0, transform, 0, cachedMatrix.length);
            }
            else
            {
                // Cloned so writing the cached transform never changes the shared identity array.
                final float[] array = GlUtil.idenArray.clone();
                applyMatrix(cachedMatrix = array, layer.transform.getCombinedMatrix(), 0);
                System.arraycopy(cachedMatrix, 0, transform, 0, cachedMatrix.length);
            }
        }
    }

    /**
     * Computes the padded layer's bounds under matrix, then translates the GL quad to the centre
     * of those bounds in normalised view coordinates and scales it to their size. For a 1000x500
     * view matching the image, bounds left 250, top 100, 500 wide and 100 high give a translation
     * of (0, 0.4) and a scale of (0.5, 0.2).
     */
    public final void applyMatrix(float[] transform, Matrix matrix, float angle)
    {
        RectF r = new RectF(-offsetX, -offsetY, size.x + offsetX, size.y + offsetY);
        expandBounds(r, matrix);

        float h = r.height();
        float w = r.width();

        // Center the vertex
        r.left -= (layer.transform.parent.imageWidth - viewSize.x) / 2f;
        r.top -= (layer.transform.parent.imageHeight - viewSize.y) / 2f;

        float oldW = viewSize.x / 2f;
        float oldH = viewSize.y / 2f;
        android.opengl.Matrix.translateM(transform, 0,
                (((r.left - oldW + w / 2f) / oldW)),
                ((oldH - r.top - h / 2f) / oldH),
                0);

        // The vertex is scaled to pixels, rotated and then divided by the view size, so the
        // rotation happens in pixel space and is not skewed on a non-square view; the angle is
        // negated because GL y points up.
        if (angle != 0)
        {
            android.opengl.Matrix.scaleM(transform, 0, 1 / (float) viewSize.x, 1 / (float) viewSize.y, 1);
            android.opengl.Matrix.rotateM(transform, 0, -angle, 0, 0, 1);
            android.opengl.Matrix.scaleM(transform, 0, w, h, 1);
        }
        else
        {
            android.opengl.Matrix.scaleM(transform, 0, w / (float) viewSize.x, h / (float) viewSize.y, 1);
        }
    }

    @Override
    public boolean isActive()
    {
        return ready;
    }

    @Override
    public boolean isDoneAt(long frameTimeMs)
    {
        // Returns whether the frame time lies in the layer's range; outside it the bitmaps are
        // recycled, and the second bitmap is freed only alongside the first.
        boolean active = layer != null && layer.timeRange.contains(frameTimeMs);

        if (!active && bitmap != null)
        {
            bitmap.recycle();
            bitmap = null;

            if (layerBitmap != null)
            {
                layerBitmap.recycle();
                layerBitmap = null;
                layerCanvas = null;
            }
        }

        return active;
    }

    /**
     * Returns the layer alpha: enter alpha while inside its duration, then exit alpha while inside
     * its duration counted back from the end, otherwise the layer's getKind scaled to 0..1. With
     * no alpha slot it returns 1.
     */
    @Override
    public float progressAt(long frameTimeMs)
    {
        // Check for alpha animation
        float alpha = 1;
        if (flags[1])
        {
            AnimationController controller = layer.animations;
            AlphaAnimation enterAlpha = controller.alphaSlots.get(AnimationType.ENTER);
            if (enterAlpha != null)
            {
                long elapsed = frameTimeMs - layer.timeRange.start;
                if (elapsed <= enterAlpha.params.duration)
                    return controller.computeValue(layer, enterAlpha, elapsed);
            }
            AlphaAnimation exitAlpha = controller.alphaSlots.get(AnimationType.EXIT);
            if (exitAlpha != null)
            {
                long remaining = layer.timeRange.end - frameTimeMs;
                if (remaining <= exitAlpha.params.duration)
                    return controller.computeValue(layer, exitAlpha, remaining);
            }
            // For example, getKind 128 gives about 0.502.
            alpha = layer.getKind() / 255f;
        }
        return alpha;
    }

    @Override
    public void reset()
    {
        layer = null;
        if (bitmap != null)
        {
            bitmap.recycle();
        }
    }

    /**
     * Rasterises the layer only when bitmap is null, so the result is reused until isDoneAt frees
     * it; it then marks the renderer ready and returns the composited bitmap while a drawing
     * animation runs.
     */
    @Override
    public Bitmap getBitmap()
    {
        if (bitmap == null)
        {
            if (size == null)
            {
                size = new PointF(layer.getWidth(), layer.getHeight());
            }

            // Restore full opacity when it is almost zero
            if (layer instanceof TextOverlay && ((TextOverlay) layer).state.opacity < 2)
            {
                TextOverlay textOverlay = (TextOverlay) this.layer;
                // After reporting, opacity is forced to 255 and colour, shadow and background
                // spans are reapplied and the overlay marked dirty, so the draw below uses full
                // opacity.
                FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Opacity is suspisously low " + textOverlay.state.opacity));
                textOverlay.state.opacity = 255;
                textOverlay.applyForegroundColor();
                textOverlay.applyShadowSpans();
                textOverlay.applyBackgroundSpans();
                textOverlay.markDirty();
            }

            if (flags[1]) layer.onDepthChanged(-1);

            // Calculated expanded area
            RectF area = new RectF(-offsetX, -offsetY, size.x + offsetX, size.y + offsetY);
            expandBounds(area, layer.transform.matrix);

            // Scale the bitmap area down if it's bigger than the max allowed
            float scale;
            // For an area of 1600x800 and maxSize 640 the scale is 2.5, giving 640x320.
            if (area.width() > maxSize || area.height() > maxSize)
            {
                scale = Math.max(area.width(), area.height()) / maxSize;
            }
            else scale = 1;

            float maxWidth = area.width() / scale;
            float maxHeight = area.height() / scale;
            // Dimensions are rounded to the nearest even number; a width of 321.3 becomes 322.
            int bitmapWidth = Math.round(maxWidth / 2f) * 2;
            int bitmapHeight = Math.round(maxHeight / 2f) * 2;

            // A zero or negative size falls back to a blank 2x2 bitmap with nothing drawn into it.
            if (bitmapWidth <= 0 || bitmapHeight <= 0)
            {
                FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Broken dimens " + bitmapWidth + "x" + bitmapHeight + " info " + layer.getWidth() + "x" + layer.getHeight() + "x" + layer.name));
                bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            }
            else
            {
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

                Canvas layerCanvas = new Canvas(bitmap);
                // Moves the area's top-left corner to the bitmap origin, then shrinks by the same
                // factor as the bitmap.
                drawMatrix = new Matrix(layer.transform.matrix);
                drawMatrix.postTranslate(-area.left, -area.top);
                drawMatrix.postScale(1 / scale, 1 / scale);

                // Wrap draw failures with the bitmap details
                try
                {
                    layerCanvas.save();
                    layerCanvas.concat(drawMatrix);
                    layer.draw(layerCanvas);
                    BitmapMask mask = layer.mask;
                    if (mask != null)
                    {
                        mask.draw(layerCanvas, layer, 0f);
                    }
                    layerCanvas.restore();
                }
                catch (Exception e)
                {
                    String objectInfo = "";
                    if (layer instanceof BitmapLayer)
                    {
                        BitmapLayer bit = (BitmapLayer) layer;
                        objectInfo = bit.bitmapHolder.hasFile() + " " + bit.bitmapHolder.path;
                    }
                    // Rethrown as a RuntimeException carrying the bitmap holder's file state and
                    // path, with the original stack trace copied over.
                    RuntimeException ie = new RuntimeException("Gl_Bridge draw fail: " + objectInfo);
                    ie.setStackTrace(e.getStackTrace());
                    throw ie;
                }

                // Dispose the reference
                if (layer instanceof BitmapLayer)
                {
                    BitmapLayer bm = ((BitmapLayer) layer);
                    FileBackedBitmap wrapper = bm.bitmapHolder;
                    if (wrapper != null)
                    {
                        if (wrapper.bitmap != null)
                        {
                            // The in-memory bitmap is dropped only when hasFile is true; otherwise
                            // the holder keeps it.
                            if (wrapper.hasFile())
                            {
                                wrapper.bitmap = null;
                            }
                        }
                    }
                    else
                    {
                        FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("FileBackedBitmap object is null loading? " + bm.loading));
                    }
                }
            }
        }

        // Set on every call, including when the cached bitmap is reused.
        ready = true;

        if (flags[2])
        {
            // Draw all the drawable animations
            Sticker target = layer;
            AnimationController controller = target.animations;

            // First check if there are drawable animations
            boolean drawAnimations = false;
            // Uses currentTime from the last update, so update must run for this frame before
            // getBitmap for the check to be current.
            for (BaseAnimation animation : controller.enterAnimations)
            {
                if (animation instanceof AnimationDrawer)
                {
                    if (currentTime - target.timeRange.start <= animation.params.duration)
                    {
                        drawAnimations = true;
                        break;
                    }
                }
            }
            if (!drawAnimations) for (BaseAnimation animation : controller.exitAnimations)
            {
                if (animation instanceof AnimationDrawer)
                {
                    if (target.timeRange.end - currentTime <= animation.params.duration)
                    {
                        drawAnimations = true;
                        break;
                    }
                }
            }

            // Draw when needed
            if (drawAnimations)
            {
                // Swap for canvas bitmap
                if (layerCanvas == null)
                {
                    // Allocated once at the base bitmap's size and reused on later frames.
                    layerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    layerCanvas = new Canvas(layerBitmap);
                }
                // The SRC paint copies the base bitmap over whatever the previous frame drew.
                layerCanvas.drawBitmap(bitmap, 0, 0, paint);

                // Prepare for custom draw
                layerCanvas.save();
                // Reuses drawMatrix so animation drawers draw in the same layer-local space as the
                // layer itself.
                layerCanvas.concat(drawMatrix);

                boolean drawn = false;
                for (BaseAnimation animation : controller.enterAnimations)
                {
                    if (animation instanceof AnimationDrawer)
                    {
                        long diff = currentTime - target.timeRange.start;
                        if (diff <= animation.params.duration)
                        {
                            AnimationDrawer drawer = (AnimationDrawer) animation;
                            drawn = true;
                            // Progress is elapsed over duration before interpolation; 150 ms into
                            // a 300 ms animation passes 0.5. Every enter drawer in its window
                            // draws, and exit drawers run only when none did.
                            drawer.draw(layerCanvas, target, animation.interpolate(1f * diff / animation.params.duration));
                        }
                    }
                }
                if (!drawn) for (BaseAnimation animation : controller.exitAnimations)
                {
                    if (animation instanceof AnimationDrawer)
                    {
                        long diff = target.timeRange.end - currentTime;
                        if (diff <= animation.params.duration)
                        {
                            AnimationDrawer drawer = (AnimationDrawer) animation;
                            // Exit progress uses the time remaining, so it falls toward 0 as the
                            // layer end approaches.
                            drawer.draw(layerCanvas, target, animation.interpolate(1f * diff / animation.params.duration));
                        }
                    }
                }

                layerCanvas.restore();
                // The composited copy is returned in place of the base bitmap while a drawing
                // animation is active.
                return layerBitmap;
            }
        }

        return bitmap;
    }
}
