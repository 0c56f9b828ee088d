/*
 * Draws the current background through a DownsampleBlurFilter. Texture binding and matrices come
 * from a layer chosen by background type: an image layer for IMAGE_BITMAP, and otherwise a video
 * layer that reads the preview's frame texture. When setBackground changes between those kinds it
 * only sets needsRebuild. drawFrame then, holding the state lock, releases the old layer and
 * program, builds a new layer and prepares it before drawing. The shader's enabled and usesCustom
 * flags follow the layer kind and the reversed flag.
 */
package app.background.render;

import android.opengl.GLES20;

import com.velvavo.glsurface.BackgroundT;
import com.velvavo.project.VideoBackground;

import app.callback.GlUtil;
import app.effect.DownsampleBlurFilter;
import app.effect.Size;
import com.otaliastudios.opengl.draw.GlRect;
import com.otaliastudios.opengl.program.GlProgram;

public class BackgroundRenderer extends BaseRenderer {
    public BackgroundLayer layer;
    public VideoBackground background;
    public boolean reversed;
    public boolean needsRebuild;
    public PreviewRenderer surfaceRenderer;
    public DownsampleBlurFilter shader = new DownsampleBlurFilter();

    public int program = -1;

    public BackgroundRenderer(PreviewRenderer surfaceRenderer) {
        this.surfaceRenderer = surfaceRenderer;
    }

    @Override
    public void prepare() {
        super.prepare();
        if (layer == null) {
            return;
        }
        layer.prepare();
        shader.rendered = false;
        // A program value of -1 means none exists. The program is built once here and reused until
        // releaseResources deletes it.
        if (program == -1) {
            program = GlProgram.create(shader.getVertexShader(), shader.getShaderSource());
            shader.setupUniforms(program);
            GlUtil.checkError("program creation");
        }
    }

    @Override
    public void setRatio(float ratio) {
        super.setRatio(ratio);
        if (layer != null) {
            layer.ratio = ratio;
        }
    }

    public void setBackground(VideoBackground background) {
        this.background = background;
        BackgroundT type = background.getType();
        // A switch between the image and video kinds can't reuse the current layer, so this only
        // flags a rebuild for drawFrame to apply. For the same kind the layer just takes the new
        // background, and usesCustom is updated unless reversed.
        if (type == BackgroundT.IMAGE_BITMAP && layer instanceof VideoBackgroundRenderer) {
            needsRebuild = true;
        } else if (type == BackgroundT.SELF && layer instanceof ImageBackgroundRenderer) {
            needsRebuild = true;
        } else {
            if (layer != null) {
                layer.background = background;
                if (!reversed) shader.usesCustom = type != BackgroundT.SELF;
            }
        }
        // Blur is a percentage mapped to 0..1: 50 gives a strength of 0.5.
        shader.setStrength(background.getBlur() * 1f / 100);
    }

    @Override
    public void draw(boolean reverse) {}

    @Override
    public void drawFrame(boolean reverse, int frame, Size size) {
        synchronized (state) {
            // A null layer also triggers creation, so the first frame after setBackground builds
            // one. With no background the program stays -1 and nothing is drawn.
            if (background != null && (needsRebuild || layer == null)) {
                needsRebuild = false;
                releaseResources();
                createLayer();
                prepare();
            }
            if (program != -1) {
                GLES20.glUseProgram(program);
                // In reverse mode the full-screen default quad replaces this renderer's display
                // rect.
                GlRect renderer = reverse ? BaseRenderer.defaultState : state;
                // The layer's texture is bound only around the shader draw. For a video layer,
                // binding also latches the newest SurfaceTexture frame.
                layer.setTextureBound(true);
                shader.fbo = frame;
                shader.outputSize = size;
                shader.draw(
                        0,
                        layer.getMatrix(), renderer, renderer.getModelMatrix());
                layer.setTextureBound(false);
                GLES20.glUseProgram(0);
            }
        }
    }

    /**
     * Leaves layer null and program -1, which is the state drawFrame checks for to rebuild.
     */
    public final void releaseResources() {
        if (layer != null) {
            layer.release();
            layer = null;
        }

        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
    }

    /**
     * Requires a non-null background. Image layers start with blur disabled and usesCustom on,
     * while video layers enable blur. Reversed forces usesCustom off in both cases.
     */
    public final void createLayer() {
        if (background.getType() == BackgroundT.IMAGE_BITMAP) {
            layer = new ImageBackgroundRenderer();
            shader.enabled = false;
            shader.usesCustom = true;
        } else {
            layer = new VideoBackgroundRenderer(surfaceRenderer);
            shader.enabled = true;
            shader.usesCustom = false;
        }
        if (reversed) {
            shader.usesCustom = false;
        }
        layer.ratio = ratio;
        layer.background = background;
    }

    @Override
    public void release() {
        // Does nothing when no program has been created since the last release.
        if (program == -1) return;
        shader.onDestroy();
        releaseResources();
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
        // usesCustom is on only for an image background while not reversed, which matches
        // createLayer.
        shader.usesCustom = !reversed && (background != null && background.getType() == BackgroundT.IMAGE_BITMAP);
    }
}
