/*
 * Applies per-channel tone curves on the GPU. computeSpline fills one channel of curveTable from
 * control points. Each draw turns the whole table into bytes and uploads it as a texture on unit
 * 2, where the fragment shader looks up each channel of the source pixel. The texture is made on
 * the first draw after setupUniforms has found the curveTexture uniform, and it is deleted in
 * onDestroy; copy duplicates the table but no GL state.
 */
package app.effect;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Tone curves per channel. curveTable holds 256 entries of interleaved r, g, b outputs in 0..1
 * (768 floats), starting as the identity; curveSamples is a scratch table of the same size. The
 * table is uploaded as a 256x1 RGB texture and looked up per channel.
 */
public class CurveFilter extends ShaderProgram {
    /**
     * The sampler uniform receives this minus GL_TEXTURE0, which is 2, and onDraw makes unit 0
     * active again afterwards.
     */
    public static final int CURVE_TEXTURE_UNIT = GLES20.GL_TEXTURE2;

    public final float[] curveTable = new float[256 * 3];
    public final float[] curveSamples = new float[256 * 3];
    /**
     * -1 until the first draw generates a texture; onDestroy sets it back to -1.
     */
    public int curveTextureId = -1;
    /**
     * Stays -1 if the linked program has no curveTexture uniform, and then onDraw skips the
     * upload.
     */
    public int curveTextureHandle = -1;

    public CurveFilter() {
        // curveCoord aims at texel centres: v=0 gives 0.5/256, the centre of texel 0, and v=1
        // gives 255.5/256, the centre of texel 255.
        super("#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "uniform sampler2D curveTexture;\n"
                + "vec2 curveCoord(float v) {\n"
                + "return vec2(v * 255.0 / 256.0 + 0.5 / 256.0, 0.5);\n"
                + "}\n"
                + "void main() {\n"
                + "vec4 src = texture2D(sTexture, vTextureCoord);\n"
                + "gl_FragColor = vec4(texture2D(curveTexture, curveCoord(src.r)).r, texture2D(curveTexture, curveCoord(src.g)).g, texture2D(curveTexture, curveCoord(src.b)).b, src.a);\n"
                + "}\n");
        // Identity start: entry i maps to i/255 on all three channels, so i=128 gives about 0.502.
        for (int i = 0; i < 256; i++) {
            float v = i / 255f;
            curveTable[i * 3] = v;
            curveTable[i * 3 + 1] = v;
            curveTable[i * 3 + 2] = v;
        }
    }

    @Override
    public ShaderProgram copy() {
        CurveFilter copy = new CurveFilter();
        // Only the curve table is copied; the copy makes its own texture on its first draw.
        System.arraycopy(curveTable, 0, copy.curveTable, 0, curveTable.length);
        return copy;
    }

    /**
     * Fills channel (0 red, 1 green, 2 blue) of curveTable with the natural cubic spline through
     * points (flat x, y pairs in 0..1, at least two points, x increasing). Inputs left of the first
     * or right of the last point take that point's value; outputs are clamped to 0..1.
     */
    public void computeSpline(float[] points, int channel) {
        // Integer division drops an odd trailing value; with fewer than two points the channel
        // keeps its old values.
        int n = points.length / 2;
        if (n < 2) {
            return;
        }
        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = points[2 * i];
            y[i] = points[2 * i + 1];
        }
        // Second derivatives of the natural spline (tridiagonal solve).
        double[] y2 = new double[n];
        double[] u = new double[n];
        // Forward sweep of the tridiagonal system; y2[0] and u[0] stay zero, which is the natural
        // (zero second derivative) end on the left.
        for (int i = 1; i < n - 1; i++) {
            double sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
            double p = sig * y2[i - 1] + 2.0;
            y2[i] = (sig - 1.0) / p;
            double d = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) - (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
            u[i] = (6.0 * d / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
        }
        // Zero second derivative at the right end too; back substitution then runs from n-2 down
        // to 0.
        y2[n - 1] = 0;
        for (int k = n - 2; k >= 0; k--) {
            y2[k] = y2[k] * y2[k + 1] + u[k];
        }
        // t rises with i, so seg only moves forward and one pass covers all 256 entries.
        int seg = 0;
        for (int i = 0; i < 256; i++) {
            double t = i / 255.0;
            double value;
            // For points (0.2, 0.3) and (0.8, 0.9), t below 0.2 gives 0.3 and t above 0.8 gives
            // 0.9. Between them, two points leave y2 all zero, giving a straight line, so t near
            // 0.5 gives about 0.6.
            if (t <= x[0]) {
                value = y[0];
            } else if (t >= x[n - 1]) {
                value = y[n - 1];
            } else {
                while (seg < n - 2 && t > x[seg + 1]) {
                    seg++;
                }
                double h = x[seg + 1] - x[seg];
                // A zero-width segment from equal x values takes its right-hand y instead of
                // dividing by h.
                if (h <= 0) {
                    value = y[seg + 1];
                } else {
                    double a = (x[seg + 1] - t) / h;
                    double b = (t - x[seg]) / h;
                    value = a * y[seg] + b * y[seg + 1]
                            + ((a * a * a - a) * y2[seg] + (b * b * b - b) * y2[seg + 1]) * (h * h) / 6.0;
                }
            }
            // Spline overshoot outside 0..1 is clamped before storing.
            curveTable[i * 3 + channel] = (float) Math.max(0.0, Math.min(1.0, value));
        }
    }

    @Override
    public void setupUniforms(int program) {
        super.setupUniforms(program);
        // -1 when the shader has no such uniform, which onDraw tests before uploading.
        curveTextureHandle = GLES20.glGetUniformLocation(program, "curveTexture");
    }

    @Override
    public void onDraw(long presentationTimeUs, float[] texMatrix) {
        super.onDraw(presentationTimeUs, texMatrix);
        if (curveTextureHandle < 0) {
            return;
        }
        // Rebuilt and uploaded on every draw, so changes to curveTable show on the next frame. It
        // holds 768 bytes, and each float is clamped and scaled, so 0.5 becomes 128.
        ByteBuffer pixels = ByteBuffer.allocateDirect(256 * 3);
        for (float v : curveTable) {
            pixels.put((byte) Math.round(Math.max(0f, Math.min(1f, v)) * 255f));
        }
        // The puts advanced the position; rewinding lets glTexImage2D read from the first byte.
        pixels.position(0);
        GLES20.glActiveTexture(CURVE_TEXTURE_UNIT);
        // NEAREST returns exactly the entry at the texel centre the shader aims at, and
        // CLAMP_TO_EDGE keeps lookups for 0 and 1 on the end texels.
        if (curveTextureId == -1) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            curveTextureId = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTextureId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTextureId);
        }
        // Alignment 1 matches the tightly packed three-byte texels.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 256, 1, 0, GLES20.GL_RGB,
                GLES20.GL_UNSIGNED_BYTE, pixels);
        // The sampler takes a unit index, not the GL_TEXTURE2 enum.
        GLES20.glUniform1i(curveTextureHandle, CURVE_TEXTURE_UNIT - GLES20.GL_TEXTURE0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes only a texture that was made; resetting the id lets a later draw generate a new
        // one.
        if (curveTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{curveTextureId}, 0);
            curveTextureId = -1;
        }
    }
}
