package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import app.callback.GlUtil;
import app.effect.Size;
import com.otaliastudios.opengl.draw.GlRect;

import java.nio.ByteBuffer;

/**
 * OpenGL 工具类，提供纹理操作、矩阵计算、Bitmap 上传等功能。
 * <p>
 * OpenGL utility class providing texture operations, matrix calculations, bitmap uploading, and more.
 *
 * @see GlRect 四边形渲染器 / Quad renderer
 * @see VideoFilterRenderer 视频滤镜渲染器 / Video filter renderer
 */
public class GlUtils {
    /**
     * 8x8 Bayer 有序抖动矩阵。
     * <p>
     * 8x8 Bayer ordered dithering matrix.
     */
    public static byte[] ditherMatrix;

    static {
        new GlRect();
        ByteBuffer.wrap(ditherMatrix = new byte[]{
                0, 32, 8, 40, 2, 34, 10, 42,
                48, 16, 56, 24, 50, 18, 58, 26,
                12, 44, 4, 36, 14, 46, 6, 38,
                60, 28, 52, 20, 62, 30, 54, 22,
                3, 35, 11, 43, 1, 33, 9, 41,
                51, 19, 59, 27, 49, 17, 57, 25,
                15, 47, 7, 39, 13, 45, 5, 37,
                63, 31, 55, 23, 61, 29, 53, 21
        });
    }

    /**
     * 创建新的 OpenGL 纹理，返回纹理 ID。
     * <p>
     * Creates a new OpenGL texture and returns its ID.
     *
     * @return 纹理 ID / Texture ID
     */
    public static int createTexture() {
        // Needs a current GL context on this thread. The name is only generated, not bound and
        // without storage; bind it before setting parameters or uploading.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GlUtil.checkGlError("glGenTextures");
        return textures[0];
    }

    /**
     * 将值对齐到网格。
     * <p>
     * Snaps a value to a grid.
     *
     * @param val  输入值 / Input value
     * @param grid 网格大小 / Grid size
     * @return 对齐后的值 / Snapped value
     */
    public static int snapToGrid(float val, int grid) {
        // Rounds to the nearest multiple, halves up: 17 on grid 8 gives 2.125, so 16; 12 gives
        // 1.5, so 16. A grid of 0 returns 0.
        return Math.round(val / grid) * grid;
    }

    /**
     * 将包装模式字符串转换为 OpenGL 常量。
     * <p>
     * Converts wrap mode string to OpenGL constant.
     *
     * @param wrap 包装模式字符串（repeat/mirror，其他为 clamp）/ Wrap mode string (repeat/mirror, anything else is clamp)
     * @return OpenGL 包装模式常量 / OpenGL wrap mode constant
     */
    public static int wrapModeFor(String wrap) {
        // Matching is exact and case-sensitive; null or any other string falls through to
        // clamp-to-edge.
        if ("mirror".equals(wrap)) {
            return GLES20.GL_MIRRORED_REPEAT;
        }
        if ("repeat".equals(wrap)) {
            return GLES20.GL_REPEAT;
        }
        return GLES20.GL_CLAMP_TO_EDGE;
    }

    /**
     * 计算四边形的视口矩形，用于确定渲染区域。
     * <p>
     * Computes the viewport rectangle for a quad, used to determine the rendering area.
     *
     * @param qd   四边形渲染器 / Quad renderer
     * @param size 视口尺寸 / Viewport size
     * @return 视口矩形 / Viewport rectangle
     */
    public static Rect computeViewport(GlRect qd, Size size) {
        RectF bounds = new RectF();
        qd.getBounds(bounds);
        // Maps device bounds (-1..1, y up) to pixels with y down: x = (ndc + 1) * width / 2, y =
        // (1 - ndc) * height / 2. For width 1080, x from -1 to 1 gives 0..1080; a top of 1 gives
        // 0. Casts truncate.
        return new Rect((int) ((bounds.left + 1.0F) * (float) size.width / 2.0F), (int) ((1.0F - bounds.top) * (float) size.height / 2.0F), (int) ((bounds.right + 1.0F) * (float) size.width / 2.0F), (int) ((1.0F - bounds.bottom) * (float) size.height / 2.0F));
    }

    /**
     * 将 Bitmap 上传到纹理，并设置包装模式。
     * <p>
     * Uploads a bitmap to a texture and sets the wrap mode.
     *
     * @param bitmap  位图 / Bitmap
     * @param wrap    包装模式 / Wrap mode
     * @param recycle 上传后是否回收位图 / Whether to recycle the bitmap after upload
     */
    public static void uploadBitmapWithWrap(Bitmap bitmap, String wrap, boolean recycle) {
        // Parameters apply to the texture currently bound to GL_TEXTURE_2D, so the caller must
        // bind it first.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapModeFor(wrap));
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapModeFor(wrap));
        GlUtil.checkGlError("glTexParameter");
        uploadBitmapSafe(bitmap, recycle);
        // Recycled only after the upload; GL keeps its own copy of the pixels from here on.
        if (recycle) {
            bitmap.recycle();
        }
    }

    /**
     * 将 Bitmap 上传到纹理（使用钳制到边缘包装模式）。
     * <p>
     * Uploads a bitmap to a texture with clamp-to-edge wrap mode.
     *
     * @param bitmap  位图 / Bitmap
     * @param recycle 上传后是否回收位图 / Whether to recycle the bitmap after upload
     */
    public static void uploadBitmap(Bitmap bitmap, boolean recycle) {
        GLES20.glTexParameterf(3553, 10241, 9729.0F);
        GLES20.glTexParameterf(3553, 10240, 9729.0F);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        GlUtil.checkGlError("glTexParameter");
        uploadBitmapSafe(bitmap, recycle);
        if (recycle) {
            bitmap.recycle();
        }
    }

    /**
     * 翻转像素行（垂直翻转）。
     * <p>
     * Flips pixel rows (vertical flip).
     *
     * @param buffer 像素缓冲区 / Pixel buffer
     * @param width  宽度 / Width
     * @param height 高度 / Height
     */
    public static void flipPixelRows(ByteBuffer buffer, int width, int height) {
        System.currentTimeMillis();
        // Assumes 4 bytes per pixel and an array-backed buffer positioned at 0; a 100-pixel-wide
        // image has 400-byte rows.
        int rowSize = 4 * width;
        byte[] row = new byte[rowSize];

        int i = 0;
        // Only height / 2 row pairs are swapped; with an odd height the middle row stays in place.
        while (i < height / 2) {
            buffer.get(row);
            System.arraycopy(buffer.array(), buffer.limit() - buffer.position(), buffer.array(), buffer.position() - rowSize, rowSize);
            System.arraycopy(row, 0, buffer.array(), buffer.limit() - buffer.position(), rowSize);
            i++;
        }
        // Resets position to 0 so the buffer can be read again from the start.
        buffer.rewind();
        System.currentTimeMillis();
    }

    /**
     * 应用垂直翻转矩阵。
     * <p>
     * Applies a vertical flip matrix.
     *
     * @param matrix 矩阵 / Matrix
     */
    public static void applyFlipMatrix(float[] matrix) {
        Matrix.setIdentityM(matrix, 0);
        // Translate then scale gives y' = 1 - y on texture coordinates: 0 maps to 1, 0.25 to 0.75;
        // x is unchanged.
        Matrix.translateM(matrix, 0, 0.0f, 1.0f, 0.0f);
        Matrix.scaleM(matrix, 0, 1.0f, -1.0f, 1.0f);
    }

    /**
     * 计算纵横比缩放矩阵，用于保持内容比例应用旋转。
     * <p>
     * Computes an aspect ratio scaling matrix for applying rotation while preserving content ratio.
     *
     * @param degrees 旋转角度（度）/ Rotation angle in degrees
     * @param ratio   纵横比 / Aspect ratio
     * @return 变换矩阵 / Transformation matrix
     */
    public static float[] aspectScaleMatrix(float degrees, float ratio) {
        float[] matrix = GlUtil.IDENTITY_MATRIX.clone();
        // Coordinates are scaled by ratio in x, rotated, then scaled back by 1 / ratio, so the
        // rotation happens in true-aspect space and a non-square frame isn't skewed. Ratio must be
        // non-zero; degrees are negated.
        Matrix.scaleM(matrix, 0, 1.0f / ratio, 1.0f, 1.0f);
        Matrix.rotateM(matrix, 0, -degrees, 0.0f, 0.0f, 1.0f);
        Matrix.scaleM(matrix, 0, ratio, 1.0f, 1.0f);
        return matrix;
    }

    /**
     * 计算适合最大尺寸的维度，保持纵横比。
     * <p>
     * Calculates dimensions that fit within max size while preserving aspect ratio.
     *
     * @param width  原始宽度 / Original width
     * @param height 原始高度 / Original height
     * @param maxDim 最大尺寸 / Maximum dimension
     * @return 适合的尺寸数组 [宽度, 高度] / Fit dimensions array [width, height]
     */
    public static int[] fitDimensions(int width, int height, int maxDim) {
        // Scale is capped at 1, so images are only shrunk: 4000x3000 with maxDim 2048 gives 0.512
        // and 2048x1536. Results truncate toward zero.
        float scale = Math.min(1.0F, (float) maxDim * 1.0F / (float) Math.max(width, height));
        return new int[]{(int) ((float) width * scale), (int) ((float) height * scale)};
    }

    /**
     * 将 Bitmap 上传到纹理；若出现 GL 错误，则先转换为 ARGB_8888 副本再上传。
     * <p>
     * Uploads a bitmap to a texture; on a GL error, converts it to an ARGB_8888 copy and uploads that instead.
     *
     * @param bitmap  位图 / Bitmap
     * @param recycle 是否回收转换后的副本 / Whether to recycle the converted copy
     */
    public static void uploadBitmapSafe(Bitmap bitmap, boolean recycle) {
        // Needs the target texture bound. glGetError returns one pending flag, so an error left by
        // earlier calls also triggers the fallback.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        if (GLES20.glGetError() != 0) {
            Bitmap converted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(converted).drawBitmap(bitmap, 0.0F, 0.0F, null);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, converted, 0);
            GlUtil.checkGlError(converted.getConfig() + "." + converted.getWidth() + "x" + converted.getHeight());
            // recycle applies only to the converted copy; the caller's bitmap is left alone here.
            if (recycle) {
                converted.recycle();
            }
        }
    }


    /**
     * 创建垂直翻转矩阵。
     * <p>
     * Creates a vertical flip matrix.
     *
     * @return 翻转矩阵 / Flip matrix
     */
    public static float[] createFlipMatrix() {
        float[] matrix = GlUtil.IDENTITY_MATRIX.clone();
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, 0.0f, 1.0f, 0.0f);
        Matrix.scaleM(matrix, 0, 1.0f, -1.0f, 1.0f);
        return matrix;
    }

    /**
     * 获取当前绑定的纹理 ID。
     * <p>
     * Gets the currently bound texture ID.
     *
     * @return 纹理 ID / Texture ID
     */
    public static int getBoundTexture() {
        int[] values = new int[1];
        // Reads the binding of the active texture unit; 0 when nothing is bound.
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, values, 0);
        return values[0];
    }

    /**
     * 获取纹理和视口的最大尺寸限制。
     * <p>
     * Gets the maximum texture and viewport size limit.
     *
     * @return 最大尺寸限制 / Maximum size limit
     */
    public static int getMaxTextureSizeLimit() {
        // 获取允许的最大纹理尺寸和视窗尺寸
        int[] values = new int[1];
        // The smaller limit is used so a surface of this size can serve both as texture and as
        // viewport.
        GLES20.glGetIntegerv(3379, values, 0);
        int maxTex = values[0];
        values = new int[2];
        GLES20.glGetIntegerv(GLES20.GL_MAX_VIEWPORT_DIMS, values, 0);
        int maxViewport = values[0];
        return Math.min(maxTex, maxViewport);
    }

    /**
     * 获取纹理最大尺寸限制。
     * <p>
     * Gets the maximum texture size limit.
     *
     * @return 最大纹理尺寸 / Maximum texture size
     */
    public static int getMaxTextureSize() {
        int[] values = new int[1];
        GLES20.glGetIntegerv(3379, values, 0);
        int maxTex = values[0];
        return maxTex;
    }

    /**
     * 获取视窗尺寸限制。
     * <p>
     * Gets the viewport dimension limit.
     *
     * @return 最大视窗尺寸 / Maximum viewport size
     */
    public static int getMaxViewportSize() {
        int[] values = new int[2];
        GLES20.glGetIntegerv(GLES20.GL_MAX_VIEWPORT_DIMS, values, 0);
        int maxViewport = values[0];
        return maxViewport;
    }

}
