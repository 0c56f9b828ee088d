package app.effect;

import android.opengl.GLES20;

import com.otaliastudios.opengl.draw.GlDrawable;

/**
 * Blurred copy of a background: draws into framebuffer fbo at outputSize, averaging samples on
 * two rings around each pixel. strength (0..1) scales the ring radius up to MAX_RADIUS texture
 * units; with enabled false the input is copied unblurred. usesCustom picks a 2D texture input
 * (a picture) instead of an external (video) one, and takes effect when the program is linked.
 */
public class DownsampleBlurFilter extends BaseFilter {
    public static final float MAX_RADIUS = 0.05f;

    public int fbo;
    public Size outputSize;
    public boolean enabled = true;
    public boolean usesCustom;
    /**
     * Set once a frame has been drawn; owners clear it when they re-prepare.
     */
    public boolean rendered;
    public float strength;
    public int radiusHandle = -1;

    public void setStrength(float strength) {
        this.strength = strength;
    }

    @Override
    public String getSource() {
        return (usesCustom ? "" : "#extension GL_OES_EGL_image_external : require\n")
                + "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + (usesCustom ? "uniform sampler2D sTexture;\n" : "uniform samplerExternalOES sTexture;\n")
                + "uniform float radius;\n"
                + "void main() {\n"
                + "vec4 src = texture2D(sTexture, vTextureCoord);\n"
                + "vec4 sum = src;\n"
                + "float total = 1.0;\n"
                + "if (radius > 0.0) {\n"
                + "for (int i = 0; i < 12; i++) {\n"
                + "float a = float(i) * 0.5235988;\n"
                + "vec2 dir = vec2(cos(a), sin(a)) * radius;\n"
                + "sum += texture2D(sTexture, vTextureCoord + dir);\n"
                + "sum += texture2D(sTexture, vTextureCoord + dir * 0.5);\n"
                + "total += 2.0;\n"
                + "}\n"
                + "}\n"
                + "gl_FragColor = sum / total;\n"
                + "}\n";
    }

    @Override
    public void setupUniforms(int program) {
        super.setupUniforms(program);
        radiusHandle = GLES20.glGetUniformLocation(program, "radius");
    }

    @Override
    public void onDraw(long presentationTimeUs, float[] texMatrix) {
        super.onDraw(presentationTimeUs, texMatrix);
        GLES20.glUniform1f(radiusHandle, enabled ? Math.max(0f, Math.min(1f, strength)) * MAX_RADIUS : 0f);
    }

    @Override
    public void draw(long presentationTimeUs, float[] texMatrix, GlDrawable drawable, float[] mvpMatrix) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        if (outputSize != null) {
            GLES20.glViewport(0, 0, outputSize.width, outputSize.height);
        }
        super.draw(presentationTimeUs, texMatrix, drawable, mvpMatrix);
        rendered = true;
    }
}
