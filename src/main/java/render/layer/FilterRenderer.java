package render.layer;

import android.opengl.GLES20;

import app.effect.DownsampleBlurFilter;
import app.effect.Size2;
import app.gl.filter.QuadRenderer;
import app.gl.renderer.BaseRenderer;
import app.render.GlUtils;
import app.render.Overlay;

/**
 * Overlay that runs DownsampleBlurFilter into a framebuffer the caller passes in; the
 * single-argument draw does nothing.
 */
public class FilterRenderer extends Overlay {
    /**
     * -1 means no GL program yet; draw creates one and release deletes it and restores -1.
     */
    public int program = -1;
    public float[] transform;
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

    public void setOpacityPercent(int opacity) {
        // Percent to strength, e.g. 50 becomes 0.5.
        filter.setStrength((float) opacity * 1f / 100);
    }

    @Override
    public void draw(QuadRenderer renderer) {
    }

    public void draw(QuadRenderer quad1, float[] quad, int fbo, Size2 size) {
        if (program == -1) {
            program = BaseRenderer.createProgram(filter.getVertexShader(), filter.getShaderSource());
            filter.setupUniforms(program);
        }
        GLES20.glUseProgram(program);
        // Target and output size are set on every call, before the filter draws.
        filter.fbo = fbo;
        filter.outputSize = size;
        filter.draw(0, quad, quad1, quad1.texMatrix);
        // Leaves no program bound after drawing.
        GLES20.glUseProgram(0);
    }
}
