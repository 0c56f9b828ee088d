/*
 * Prepares per-video rendering: configure reads the output size, builds transformMatrix to place
 * the background in the frame, and picks a FrameListener by config.background.kind. It then sizes
 * the FilterChain from the target quad and installs its filters. Kind 0 fills with a colour
 * through ImageOverlay, kind 1 draws a decoded image through TextureCopier, kind 2 draws a
 * size-capped image through a FilterRenderer with an aspect matrix, and kind 3 redraws the
 * incoming video frame itself; with no background a no-op listener is used. configure issues GL
 * calls, so it needs a current GL context and must run before any listener is invoked.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import app.callback.GlUtil;
import app.core.BaseApplication;
import app.editor.overlay.EditorUtils;
import app.effect.EffectChain;
import app.effect.EffectParser;
import app.effect.FilterChain;
import app.effect.PassthroughFilter;
import app.effect.Size;
import app.effect.TuneFilter;
import com.otaliastudios.opengl.draw.GlRect;
import com.otaliastudios.opengl.texture.GlTexture;
import app.util.BitmapFiles;
import render.layer.FilterRenderer;
import render.layer.FrameListener;
import render.layer.RenderItem;
import render.layer.TextureCopier;

/**
 * 视频滤镜渲染器实现，负责应用滤镜链和渲染视频帧。
 * <p>
 * Renderer implementation for applying filter chains and rendering video frames.
 *
 * @see FilterChain 滤镜链管理器 / FilterChain manager
 * @see VideoRenderer 视频渲染器接口 / Video renderer interface
 */
public class VideoFilterRenderer implements VideoRenderer {
    public GlRect sourceDrawable = new GlRect();
    public GlRect targetDrawable = new GlRect();
    public Overlay overlay;
    public GlTexture overlayTexture;
    public FrameListener frameRenderer;
    /**
     * Filled once in configure for kinds 2 and 3 and read by their listeners on every frame.
     */
    public float[] overlayMatrix = new float[16];
    public int rotation;
    public Size viewSize;
    public RenderItem config;
    /**
     * With no background this is the shared identity constant itself, so it must be treated as
     * read-only.
     */
    public float[] transformMatrix;
    public FilterChain pipeline = new FilterChain(false);

    public VideoFilterRenderer(RenderItem config) {
        this.identityMatrix = GlUtil.IDENTITY_MATRIX.clone();
        this.config = config;
    }

    public float[] identityMatrix;

    /**
     * 配置滤镜渲染器，设置输出格式和旋转角度。
     * <p>
     * Configures the filter renderer with output format and rotation.
     *
     * @param inputFormat  输入格式 / Input format
     * @param outputFormat 输出格式 / Output format
     * @param rotation     旋转角度 / Rotation angle
     */
    public void configure(MediaFormat inputFormat, MediaFormat outputFormat, int rotation) {
        this.rotation = rotation;

        int width = outputFormat.getInteger("width");
        int height = outputFormat.getInteger("height");
        float ratio = width * 1.0f / height;
        viewSize = new Size(width, height);

        if (config.background != null) {
            float bgRatio = config.ratio;
            RectF fullRect = AspectUtils.FULL_RECT;
            float[] bgMatrix = GlUtil.IDENTITY_MATRIX.clone();
            // FULL_RECT spans -1..1 on both axes, so both sizes are 2 and both scales start at 1.
            float height1 = Math.abs(fullRect.height());
            float width1 = Math.abs(fullRect.width());

            float scaleX = width1 / 2.0f;
            float scaleY = height1 / 2.0f;

            // Shrinks the axis on which the background is relatively smaller: with output ratio
            // 1.778, bgRatio 1.0 gives scaleX 0.5625 and bgRatio 2.0 gives scaleY about 0.889, so
            // the background fits inside the frame.
            if (bgRatio > ratio) {
                scaleY *= ratio / bgRatio;
            } else if (bgRatio < ratio) {
                scaleX *= bgRatio / ratio;
            }

            Matrix.scaleM(bgMatrix, 0, scaleX, scaleY, 1.0f);

            if (config.rotation != 0) {
                float[] rotationMatrix = GlUtils.aspectScaleMatrix(config.rotation, ratio);
                // The clone keeps the output array apart from the inputs, which Matrix.multiplyMM
                // requires; the rotation is applied after the scale.
                Matrix.multiplyMM(bgMatrix, 0, rotationMatrix, 0, bgMatrix.clone(), 0);
            }

            if (config.position != null) {
                float[] positioned = GlUtil.IDENTITY_MATRIX.clone();
                // config.position goes on the left, so its offset comes last and is not itself
                // scaled or rotated.
                Matrix.multiplyMM(positioned, 0, config.position, 0, bgMatrix, 0);
                bgMatrix = positioned;
            }

            this.transformMatrix = bgMatrix;

            int mode = config.background.kind;
            if (mode == 1) {
                overlay = new TextureCopier();
                // If this returns null, the texture is left without image data.
                Bitmap bitmap = BitmapFiles.decodeSampled(BaseApplication.appContext, config.background.uri, width, height);
                GlTexture tex = new GlTexture(33984, 3553, GlUtils.createTexture());

                tex.bind();
                GlUtil.checkGlError("glBindTexture overlayTextureID");
                GLES20.glTexParameterf(3553, 10241, 9729.0F);
                GLES20.glTexParameterf(3553, 10240, 9729.0F);
                GlUtil.checkGlError("glTexParameter");
                if (bitmap != null) {
                    GLUtils.texImage2D(3553, 0, bitmap, 0);
                    // Recycled right after the upload because GL keeps its own copy of the pixels.
                    bitmap.recycle();
                }

                this.overlayTexture = tex;
                frameRenderer = (drawable, texture, textureId) -> {
                    overlayTexture.bind();
                    overlay.draw(drawable);
                    overlayTexture.unbind();
                };
            } else if (mode == 0) {
                // The uri must hold a decimal integer, which ImageOverlay passes to setColor;
                // anything else throws NumberFormatException.
                overlay = new ImageOverlay(Integer.parseInt(config.background.uri));
                frameRenderer = (drawable, texture, textureId) -> overlay.draw(drawable);
            } else if (mode == 2) {
                BitmapFactory.Options options = EditorUtils.getImageBounds(BaseApplication.appContext, config.background.uri);
                // Caps the longer side at the smaller of the GL texture and viewport limits
                // without upscaling: 8000x4000 with a 4096 limit becomes 4096x2048.
                int[] dimensions = GlUtils.fitDimensions(options.outWidth, options.outHeight, GlUtils.getMaxTextureSizeLimit());
                if (dimensions[0] > 0 && dimensions[1] > 0) {
                    Bitmap bmp;
                    try {
                        bmp = BitmapFiles.loadScaledBitmap(BaseApplication.appContext, config.background.uri, dimensions[0], dimensions[1]);
                    } catch (RuntimeException ex) {
                        bmp = Bitmap.createBitmap(dimensions[0], dimensions[1], Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bmp);
                        canvas.drawColor(Color.BLACK);
                    }

                    this.overlayTexture = new GlTexture(33984, 3553, (Integer) null);
                    this.overlayTexture.bind();
                    // Read before the upload, which recycles bmp.
                    float bitmapRatio = bmp.getWidth() * 1.0F / bmp.getHeight();
                    // label selects the wrap mode: "mirror", "repeat", or clamp-to-edge for
                    // anything else.
                    GlUtils.uploadBitmapWithWrap(bmp, config.background.label, true);// 位图加载并设置包装和平滑模式
                    this.overlayTexture.unbind();

                    FilterRenderer imageRenderer = new FilterRenderer(false, true);  // 图片模式
                    // A view aspect above the bitmap aspect shrinks the vertical scale: bitmap
                    // 1.0, view 1.778 and an identity transform give scaleY 0.5625 and a vertical
                    // offset of (1 - 0.5625) / 2 ≈ 0.219; background.color, if not null, is
                    // multiplied on the right.
                    AspectUtils.applyAspectMatrixTo(this.overlayMatrix, bitmapRatio, this.viewSize.aspectRatio, imageRenderer.transform, this.config.background.color);  // 应用宽高比变换
                    imageRenderer.setDuration(this.config.background.durationMs);
                    this.overlay = imageRenderer;
                    this.frameRenderer = (drawable, texture, textureId) -> {
                        this.overlayTexture.bind();
                        imageRenderer.draw(drawable, this.overlayMatrix, textureId, this.viewSize);  // 图片绘制
                        this.overlayTexture.unbind();
                    };
                } else {
                    this.frameRenderer = BlankFrameHandler.INSTANCE;
                }

            } else if (mode == 3) { // 以视频帧本身作为背景

                FilterRenderer videoRenderer = new FilterRenderer(true, false);
                videoRenderer.setDuration(this.config.background.durationMs);
                this.overlay = videoRenderer;
                // Same computation as kind 2, but from config.ratio with an identity base.
                AspectUtils.applyAspectMatrixTo(this.overlayMatrix, this.config.ratio, this.viewSize.aspectRatio, GlUtil.IDENTITY_MATRIX, this.config.background.color);  // 应用宽高比变换
                // Allocated once and reused on every frame, so two frames must not run through
                // this listener at the same time.
                float[] texMatrix = GlUtil.IDENTITY_MATRIX.clone();
                float[] tmpMatrix = new float[16];
                this.frameRenderer = (drawable, texture, textureId) -> {
                    // Overwritten from the SurfaceTexture on each frame, so products from the
                    // previous frame do not build up.
                    texture.getTransformMatrix(texMatrix);
                    applyRotation(texMatrix);

                    // tmpMatrix keeps the output apart from the inputs; the final matrix is the
                    // SurfaceTexture transform, then rotation, then config.textureTransform, then
                    // overlayMatrix, multiplied left to right.
                    Matrix.multiplyMM(tmpMatrix, 0, texMatrix, 0, config.textureTransform, 0);          // 应用视频变换
                    Matrix.multiplyMM(texMatrix, 0, tmpMatrix, 0, overlayMatrix, 0);        //应用宽高比变换
                    videoRenderer.draw(drawable, texMatrix, textureId, viewSize);
                };
            }
        } else {
            transformMatrix = GlUtil.IDENTITY_MATRIX;
            frameRenderer = EmptyFrameHandler.INSTANCE;
        }

        // With target quad bounds of -1..1 and a 1920x1080 view this yields a 1920x1080 rectangle,
        // so the filters run at output size.
        Rect viewport = GlUtils.computeViewport(this.targetDrawable, this.viewSize);
        this.pipeline.setSize(viewport.width(), viewport.height());
        // config.filter is parsed into an EffectChain; a null result adds nothing.
        EffectChain chain = EffectParser.parseConfig(config.filter);  // 设置滤镜
        if (chain != null) {
            pipeline.setFilter(chain, false, null);
        }

        if (config.tuneValues != null) {  //解析色彩增益参数
            pipeline.setFilter(new TuneFilter(config.tuneValues), false, null);
        }

        // PassthroughFilter is set only when hasFilters reports no filter after both steps above.
        if (!pipeline.hasFilters()) {
            pipeline.setFilter(new PassthroughFilter(), true, null);
        }

    }

    /**
     * Rotates texture coordinates by rotation degrees about the centre (0.5, 0.5) of the 0..1
     * texture space by translating there, rotating and translating back, all post-multiplied onto
     * matrix; a rotation of 0 leaves it unchanged.
     */
    public void applyRotation(float[] matrix) {
        if (rotation != 0) {
            Matrix.translateM(matrix, 0, 0.5F, 0.5F, 0.0F);
            Matrix.rotateM(matrix, 0, (float) rotation, 0.0F, 0.0F, 1.0F);
            Matrix.translateM(matrix, 0, -0.5F, -0.5F, 0.0F);
        }

    }
}
