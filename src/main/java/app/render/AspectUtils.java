package app.render;

import android.graphics.RectF;
import android.opengl.Matrix;

import app.callback.GlUtil;

/**
 * 纵横比工具类，提供矩形适应纵横比和变换矩阵计算功能。
 * <p>
 * Aspect ratio utility class providing functions for fitting rectangles to aspect ratios and computing transformation matrices.
 *
 * @see VideoFilterRenderer 视频滤镜渲染器 / Video filter renderer
 */
public class AspectUtils {
    /**
     * 全屏矩形，用于默认的视口变换。
     * <p>
     * Full screen rectangle for default viewport transformation.
     */
    public static final RectF FULL_RECT = new RectF(-1.0f, 1.0f, 1.0f, -1.0f);

    /**
     * 将矩形适应到指定的纵横比，保持原始矩形的纵横比并调整尺寸。
     * <p>
     * Fits a rectangle to a specified aspect ratio, preserving the original rectangle's aspect ratio and adjusting dimensions.
     *
     * @param ratio       原始纵横比 / Original aspect ratio
     * @param rect        原始矩形 / Original rectangle
     * @param targetRatio 目标纵横比 / Target aspect ratio
     * @return 适应后的矩形 / Fitted rectangle
     */
    public static RectF fitRectToAspect(float ratio, RectF rect, float targetRatio) {
        // Assumes GL-style rects with top above bottom; abs() keeps both extents positive either
        // way.
        float height = Math.abs(rect.height());
        float width = Math.abs(rect.width());

        // Only the shrunk axis is recentred on 0; the other keeps the rect's edges. For FULL_RECT,
        // ratio 2 and target 1 give top 0.5, bottom -0.5; ratio 1 and target 2 give left -0.5,
        // right 0.5. Equal or NaN ratios return a copy.
        if (ratio > targetRatio) {
            width = height * (targetRatio / ratio);
            return new RectF(rect.left, width / 2.0f, rect.right, (-width) / 2.0f);
        } else if (ratio < targetRatio) {
            float fitted = width * (ratio / targetRatio);
            return new RectF((-fitted) / 2.0f, rect.top, fitted / 2.0f, rect.bottom);
        } else {
            return new RectF(rect);
        }
    }

    /**
     * 计算纵横比矩阵并写回输入矩阵。
     * <p>
     * Computes the aspect ratio matrix and writes it back into the input matrix.
     *
     * @param targetRatio 目标纵横比 / Target aspect ratio
     * @param sourceRatio 源纵横比 / Source aspect ratio
     * @param matrix      基础矩阵，同时接收结果 / Base matrix, also receives the result
     * @param extraMatrix 可选的附加矩阵，右乘到结果上 / Optional extra matrix multiplied onto the result
     */
    public static void applyAspectMatrix(float targetRatio, float sourceRatio, float[] matrix, float[] extraMatrix) {
        // computeAspectMatrix returns a new array, so it can be copied over the matrix it read
        // from.
        float[] aspect = computeAspectMatrix(targetRatio, sourceRatio, matrix);
        System.arraycopy(aspect, 0, matrix, 0, aspect.length);
        if (extraMatrix != null) {
            Matrix.multiplyMM(matrix, 0, aspect, 0, extraMatrix, 0);
        }

    }

    /**
     * 将纵横比矩阵应用到目标矩阵。
     * <p>
     * Applies an aspect ratio matrix to the target matrix.
     *
     * @param out         目标矩阵 / Target matrix
     * @param targetRatio 目标纵横比 / Target aspect ratio
     * @param sourceRatio 源纵横比 / Source aspect ratio
     * @param baseMatrix  基础矩阵 / Base matrix
     * @param extraMatrix 可选的附加矩阵 / Optional extra matrix
     */
    public static void applyAspectMatrixTo(float[] out, float targetRatio, float sourceRatio, float[] baseMatrix, float[] extraMatrix) {
        // 计算纵横比矩阵 / Compute the aspect ratio matrix
        float[] aspect = computeAspectMatrix(targetRatio, sourceRatio, baseMatrix);

        // 将纵横比矩阵复制到目标矩阵 / Copy the aspect ratio matrix to the target matrix
        System.arraycopy(aspect, 0, out, 0, aspect.length);

        // 如果附加矩阵不为空，则将其与目标矩阵相乘 / If the extra matrix is not null, multiply it with the target matrix
        if (extraMatrix != null) {
            Matrix.multiplyMM(out, 0, aspect, 0, extraMatrix, 0);
        }
    }

    /**
     * 计算纵横比矩阵。
     * <p>
     * Computes an aspect ratio matrix.
     *
     * @param targetRatio 目标纵横比 / Target aspect ratio
     * @param sourceRatio 源纵横比 / Source aspect ratio
     * @param baseMatrix 基础矩阵 / Base matrix
     * @return 纵横比矩阵 / Aspect ratio matrix
     */
    public static float[] computeAspectMatrix(float targetRatio, float sourceRatio, float[] baseMatrix) {
        // 初始化一个单位矩阵 / Initialize an identity matrix
        float[] result = GlUtil.IDENTITY_MATRIX.clone();

        // Reads only scale (0, 5) and translation (12, 13) of the column-major base; zero scales
        // make the result infinite.
        float scaleX, scaleY, translateX, translateY;

        // 基础矩阵缩放的倒数 / Reciprocals of the base matrix scale
        float invScaleX = 1.0f / baseMatrix[0];
        float invScaleY = 1.0f / baseMatrix[5];

        // With an identity base, target 1 and source 2 give scaleY 0.5 and translateY 0.25,
        // mapping texture y 0..1 to 0.25..0.75. Equal ratios reproduce the base scale and
        // translation.
        if (sourceRatio > targetRatio) {
            // 源纵横比大于目标纵横比：缩小高度并垂直居中 / Source ratio greater than target: shrink height and center vertically
            scaleY = 1.0f / (sourceRatio / (baseMatrix[5] * targetRatio));
            scaleX = 1.0f / invScaleX;
            translateY = baseMatrix[13] + ((baseMatrix[5] - scaleY) / 2.0f);
            translateX = baseMatrix[12];
        } else if (targetRatio >= sourceRatio) {
            // 目标纵横比不小于源纵横比：缩小宽度并水平居中 / Target ratio not less than source: shrink width and center horizontally
            scaleX = 1.0f / (targetRatio / baseMatrix[0] / sourceRatio);
            scaleY = 1.0f / invScaleY;
            translateX = baseMatrix[12] + ((baseMatrix[0] - scaleX) / 2.0f);
            translateY = baseMatrix[13];
        } else {
            // 比例为 NaN 时：不进行任何缩放和平移 / NaN ratio: no scaling or translation
            scaleY = 1.0f;
            scaleX = 1.0f;
            translateY = 0.0f;
            translateX = 0.0f;
        }

        // 应用变换矩阵 / Apply the transformations to the matrix
        Matrix.translateM(result, 0, translateX, translateY, 0.0f);
        // Translate is applied before scale, so points are scaled first, then shifted.
        Matrix.scaleM(result, 0, scaleX, scaleY, 1.0f);

        // 返回结果 / Return the result
        return result;
    }

}
