/*
 * Overlay that runs a DownsampleBlurFilter into a framebuffer chosen by the caller, compiling its
 * GL program on the first draw and deleting it on release, with -1 meaning no program exists.
 */
package render.layer;

import android.opengl.GLES20;

import app.effect.DownsampleBlurFilter;
import app.effect.Size;
import com.otaliastudios.opengl.draw.GlRect;
import com.otaliastudios.opengl.program.GlProgram;
import app.render.GlUtils;
import app.render.Overlay;

public class FilterRenderer extends Overlay {
    public int program = -1;
    public float[] transform;
    public int durationMs;
    public final DownsampleBlurFilter filter = new DownsampleBlurFilter();

    public FilterRenderer(boolean enabled, boolean usesCustom) {
        filter.enabled = enabled;
        filter.usesCustom = usesCustom;
        transform = GlUtils.createFlipMatrix();
    }

    @Override
    public void release() {
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
        filter.onDestroy();
    }

    /**
     * Length in ms of the background clip this overlay draws.
     */
    public void setDuration(int durationMs) {
        this.durationMs = durationMs;
    }

    public void setOpacityPercent(int opacity) {
        // Maps a percentage to a strength, e.g. 40 becomes 0.4; no clamping happens here.
        filter.setStrength((float) opacity * 1f / 100);
    }

    @Override
    public void draw(GlRect renderer) {
    }

    public void draw(GlRect quad1, float[] quad, int fbo, Size size) {
        if (program == -1) {
            // Uniform locations are looked up right after creation, since they belong to this
            // program handle.
            program = GlProgram.create(filter.getVertexShader(), filter.getShaderSource());
            filter.setupUniforms(program);
        }
        GLES20.glUseProgram(program);
        filter.fbo = fbo;
        filter.outputSize = size;
        filter.draw(0, quad, quad1, quad1.getModelMatrix());
        GLES20.glUseProgram(0);
    }
}
