/*
 * Draws video frames that arrive through a SurfaceTexture into a GLSurfaceView, either through a
 * single texture program or through a filter chain, placed by matrices and quads derived from view
 * size, crop and rotation. setSurfaceTexture installs the frame source and gives its Surface to
 * the video component, and onDrawFrame then calls drawFrame, which latches the newest frame and
 * builds its texture transform. setTransform, scale, setRotation and setCrop rebuild baseMatrix
 * and secondaryMatrix from sourceMatrix, while updateCropTransforms sizes the displayTransform and
 * cropTransform quads. Drawing and most geometry changes lock displayTransform, so drawing and
 * edits made from other threads do not interleave.
 */
package app.background.render;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.view.Surface;

import app.render.AspectUtils;
import app.render.GlUtils;
import app.effect.Size;
import com.google.android.exoplayer2.ExoPlayer;
import app.callback.GlUtil;
import com.otaliastudios.opengl.draw.GlDrawable;
import com.otaliastudios.opengl.draw.GlRect;
import com.otaliastudios.opengl.program.GlTextureProgram;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PreviewRenderer implements GLSurfaceView.Renderer {
    public static int activeRenderers;
    public static float defaultZoom = 1;
    /**
     * Quad that frames the visible video in clip space and is drawn by default; it is also the
     * lock object for drawing and geometry code.
     */
    public final GlRect displayTransform = new GlRect();
    /**
     * Holds sourceMatrix with the view-aspect rotation applied. It starts as identity and is the
     * default outputMatrix, so setTransform's in-place copy reaches the next frame without
     * reassigning anything.
     */
    public final float[] baseMatrix = GlUtil.IDENTITY_MATRIX.clone();
    public final GlRect cropTransform = new GlRect();
    /**
     * Holds the crop-scaled copy of sourceMatrix from computeCropMatrix, rotated using cropScale
     * as the aspect.
     */
    public final float[] secondaryMatrix = GlUtil.IDENTITY_MATRIX.clone();
    public Runnable frameCallback;
    /**
     * Whole clip-space quad with GL orientation (top 1, bottom -1), so its RectF width() is 2 and
     * its height() is -2.
     */
    public RectF fullRect = new RectF(-1, 1, 1, -1);
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public ExoPlayer.VideoComponent surfaceListener;
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    public boolean enabled = true;
    public GlTextureProgram frameRenderer;
    /**
     * Crop region in clip space. When it is null, updateCropTransforms fits the full quad instead
     * and computeCropMatrix leaves the translation unscaled.
     */
    public RectF cropRect;
    public float cropScale;
    public GlDrawable drawable = displayTransform;
    /**
     * Matrix handed to the program or the filters on every draw.
     */
    public float[] outputMatrix = baseMatrix;
    public int outputFormat = 0;
    public Size defaultSize = new Size(1, 1);
    public Range<Float> zoomRange = new Range<>(-0.015f, 0.015f);
    public float offsetX;
    public float offsetY;
    public boolean boo;
    public boolean paused;
    public int viewWidth;
    public int viewHeight;
    public float[] extraMatrix;
    public float fitFactor;
    /**
     * Unrotated transform that setTransform last received. scale edits it in place and setRotation
     * reapplies it, so rotation is always derived fresh from this matrix.
     */
    public float[] sourceMatrix = baseMatrix.clone();
    public float rotationAngle;
    public Size outputSize;
    public boolean overlayEnabled;
    public TextureHolder filterChain;
    public boolean frameReady;

    public PreviewRenderer(Runnable frameCallback) {
        this.frameCallback = frameCallback;
    }

    /**
     * Maps clip space to view pixels with y flipped. Right and bottom are rounded after shifting
     * by the rounding error of left and top, so the size follows the unrounded span: l=250.4 and
     * r=750.4 give left 250 and right round(750.0)=750, for a width of 500.
     */
    public Rect toPixelRect(RectF rect) {
        float l = viewWidth * rect.left / 2 + viewWidth / 2.0f;
        float r = viewWidth * rect.right / 2 + viewWidth / 2.0f;
        float t = viewHeight / 2.0f - viewHeight * rect.top / 2;
        float b = viewHeight / 2.0f - viewHeight * rect.bottom / 2;
        int left = Math.round(l);
        int right = Math.round(r + left - l);
        int top = Math.round(t);
        int bottom = Math.round(b + top - t);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Must run with the GL context current, because updateTexImage latches the newest frame into
     * the external texture. The filter path is used only when enabled is true, boo is false and
     * the chain reports filters. filterChain must be set whenever enabled is true, because it is
     * dereferenced before any null check.
     */
    public final void drawFrame() {
        synchronized (displayTransform) {
            boolean useFilter = enabled && filterChain.options.hasFilters() && !boo;
            surfaceTexture.updateTexImage();
            float[] matrix = useFilter ? filterChain.matrix : frameRenderer.getTextureTransform();
            // The SurfaceTexture transform is written straight into the matrix that the chosen
            // path reads, so no later copy is needed.
            surfaceTexture.getTransformMatrix(matrix);
            // extraMatrix is post-multiplied (matrix × extraMatrix) into a temporary array,
            // because multiplyMM's result must not overlap its inputs. The product is then copied
            // back in place.
            if (extraMatrix != null) {
                float[] product = new float[16];
                Matrix.multiplyMM(product, 0, matrix, 0, extraMatrix, 0);
                System.arraycopy(product, 0, matrix, 0, 16);
            }
            if (useFilter) {
                TextureHolder holder = filterChain;
                long timestampUs = surfaceTexture.getTimestamp() / 1000;
                // The input frame texture stays bound while the filters draw from it.
                holder.texture.bind();
                // The filters sample with holder.matrix and draw into drawable using outputMatrix,
                // outputFormat and outputSize.
                holder.options.drawFilters(holder.matrix, drawable, outputMatrix,
                        outputFormat, outputSize);
                holder.texture.unbind();
            } else {
                frameRenderer.draw(drawable, outputMatrix);
            }
        }
    }

    /**
     * Rebuilds both matrices from the unrotated sourceMatrix, so a new angle replaces the old one
     * rather than adding to it.
     */
    public void setRotation(float rotation) {
        rotationAngle = rotation;
        setTransform(sourceMatrix);
    }

    /**
     * When one crop replaces another, the translation terms (indices 12 and 13 of the column-major
     * matrix) are rescaled by the ratio of new to old crop size. For example, going from an old
     * width of 1 to a new width of 0.5 halves the x offset. The quads are then refit.
     */
    public void setCrop(RectF rect, float scale) {
        synchronized (displayTransform) {
            if (rect != null && cropRect != null) {
                baseMatrix[12] *= rect.width() / cropRect.width();
                baseMatrix[13] *= rect.height() / cropRect.height();
                sourceMatrix[12] *= rect.width() / cropRect.width();
                sourceMatrix[13] *= rect.height() / cropRect.height();
            }
            this.cropRect = rect;
            this.cropScale = scale;
            updateCropTransforms();
        }
    }

    public void onSurfaceFrame(SurfaceTexture texture) {
        frameCallback.run();
    }

    /**
     * Either argument may be null; each non-null one is released.
     */
    public final void releaseSurfaces(SurfaceTexture oldSurfaceTexture, Surface oldSurface) {
        if (oldSurfaceTexture != null) {
            oldSurfaceTexture.release();
        }
        if (oldSurface != null) {
            oldSurface.release();
        }
    }

    /**
     * sourceMatrix keeps the caller's array itself, which is why the in-place edits made by scale
     * are picked up. The base rotation uses the view aspect, while the crop rotation uses
     * cropScale and falls back to 1 when cropScale is 0.
     */
    public void setTransform(float[] matrix) {
        synchronized (displayTransform) {
            sourceMatrix = matrix;
            if (rotationAngle != 0) {
                matrix = applyRotation(matrix, getAspect());
            }
            System.arraycopy(matrix, 0, baseMatrix, 0, matrix.length);
            matrix = computeCropMatrix();
            if (rotationAngle != 0) {
                matrix = applyRotation(matrix, cropScale != 0 ? cropScale : 1);
            }
            System.arraycopy(matrix, 0, secondaryMatrix, 0, matrix.length);
        }
    }

    /**
     * Returns matrix × aspect-corrected rotation as a new array. The clone is needed because
     * multiplyMM's output must not alias an input.
     */
    public final float[] applyRotation(float[] matrix, float aspect) {
        float[] rotation = GlUtils.aspectScaleMatrix(rotationAngle, aspect);
        Matrix.multiplyMM(rotation, 0, matrix, 0, rotation.clone(), 0);
        return rotation;
    }

    /**
     * Pixel bounds of the current display quad, rounded by toPixelRect against the current view
     * size.
     */
    public Rect getVisiblePixels() {
        synchronized (displayTransform) {
            RectF displayRect = new RectF();
            displayTransform.getBounds(displayRect);
            return toPixelRect(displayRect);
        }
    }

    /**
     * Sets an absolute scale rather than multiplying by one: dividing by the current diagonal
     * makes sourceMatrix[0] and [5] equal factor. For example, a current value of 2 with factor 3
     * scales by 1.5 to reach 3. This assumes both diagonal entries are nonzero.
     */
    public void scale(float factor) {
        synchronized (displayTransform) {
            Matrix.scaleM(sourceMatrix, 0, (factor / sourceMatrix[0]),
                    factor / sourceMatrix[5], 1);
            setTransform(sourceMatrix);
        }
    }

    /**
     * The new Surface is created before the old pair is released. The listener receives it
     * before the release.
     */
    public void setSurfaceTexture(SurfaceTexture texture) {
        SurfaceTexture oldSurfaceTexture = surfaceTexture;
        Surface oldSurface = surface;
        surfaceTexture = texture;
        surface = new Surface(texture);
        if (surfaceListener != null) {
            surfaceListener.setVideoSurface(surface);
        }
        releaseSurfaces(oldSurfaceTexture, oldSurface);
    }

    /**
     * Uses the same y-flipped mapping as toPixelRect but keeps float precision. For example, top 1
     * in a view 1920 pixels high gives y 0.
     */
    public RectF getDisplayRect() {
        synchronized (displayTransform) {
            RectF rect = new RectF();
            displayTransform.getBounds(rect);
            return new RectF((rect.left + 1) * viewWidth / 2,
                    (1 - rect.top) * viewHeight / 2,
                    (rect.right + 1) * viewWidth / 2,
                    (1 - rect.bottom) * viewHeight / 2);
        }
    }

    /**
     * Scales the translation by the full-to-crop size ratio so an offset expressed in cropped
     * space lands correctly in full space. For example, a full width of 2 and a crop width of 1
     * doubles the x offset. The height ratio uses the signed heights of both rects.
     */
    public float[] computeCropMatrix() {
        float[] matrix = this.sourceMatrix.clone();
        if (cropRect != null) {
            matrix[12] *= fullRect.width() / cropRect.width();
            matrix[13] *= fullRect.height() / cropRect.height();
        }
        return matrix;
    }

    public boolean hasSize() {
        return viewWidth > 0 && viewHeight > 0;
    }

    /**
     * Detaches the video component before releasing, so it stops drawing into the Surface first.
     * Does nothing when no surface is set.
     */
    public void releaseSurface() {
        if (surface != null) {
            if (surfaceListener != null) {
                surfaceListener.setVideoSurface((Surface) null);
            }
            releaseSurfaces(surfaceTexture, surface);
            surfaceTexture = null;
            surface = null;
        }
    }

    /**
     * With no crop, or when boo is set, the display quad is fitted from fullRect at the view
     * aspect; otherwise it is fitted from cropRect at cropScale. cropTransform is always fitted
     * from fullRect at cropScale, and fitFactor is passed through to AspectUtils unchanged.
     */
    public final void updateCropTransforms() {
        synchronized (displayTransform) {
            if (boo || cropRect == null) {
                RectF fitRect = AspectUtils.fitRectToAspect(fitFactor, fullRect, getAspect());
                displayTransform.setRect(fitRect);

            } else {
                RectF fitRect = AspectUtils.fitRectToAspect(fitFactor, cropRect, cropScale);
                displayTransform.setRect(fitRect);

            }
            cropTransform.setRect(AspectUtils.fitRectToAspect(fitFactor, fullRect, cropScale));
        }
    }

    /**
     * Reads the current display quad and view size, so it must be called again after either one
     * changes for the filter size to match.
     */
    public final void updateViewport() {
        synchronized (displayTransform) {
            RectF region = new RectF();
            displayTransform.getBounds(region);
            Rect pixels = toPixelRect(region);
            filterChain.options.setSize(pixels.width(), pixels.height());
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Only records the size. toPixelRect, getAspect and getDisplayRect read these values
        // later.
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing to draw until a surface texture is attached
        if (surfaceTexture != null) {
            drawFrame();
        }
    }

    /**
     * Before onSurfaceChanged both dimensions are 0 and this returns NaN (0/0); hasSize can guard
     * against that.
     */
    public float getAspect() {
        return viewWidth * 1f / viewHeight;
    }
}
