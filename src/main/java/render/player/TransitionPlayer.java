/*
 * Draws a two-texture shader transition using offscreen slots A and B, each a texture with a
 * framebuffer at the content size. Each frame, renderTransitionTexture has the Renderer draw the
 * item into slot A and returns slot B's cleared framebuffer for the caller to fill; drawOutput
 * then blends the two on the default framebuffer through ProgramManager. setSize must come before
 * setTransition so the slots have a size, and setViewSize gives the view aspect used to fit the
 * output rect.
 */
package render.player;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;

import app.callback.GlUtil;
import app.effect.Size;
import com.otaliastudios.opengl.texture.GlFramebuffer;
import com.otaliastudios.opengl.texture.GlTexture;
import com.otaliastudios.opengl.draw.GlRect;
import app.render.AspectUtils;
import render.layer.RenderSource;

public class TransitionPlayer implements Player {
    public final Renderer renderer;

    public ProgramManager programs;
    public UriResolver resolver;

    public SlotState slotA = new SlotState();
    public SlotState slotB = new SlotState();
    public float progress = -1;
    public final Object lock = new Object();
    public TransitionProgram pendingProgram;
    public TransitionProgram currentProgram;

    /**
     * Progress captured by renderTransitionTexture, so drawOutput blends with the same value even
     * if setProgress runs between the two calls.
     */
    public float lastProgress;
    public RenderSource item;
    /**
     * Content width over height, e.g. 1920x1080 gives about 1.78, passed to the shader as ratio.
     */
    public float sizeRatio;

    public Size currentSize;
    public GlRect viewport = new GlRect();
    public float aspect;

    public int viewWidth;
    public int viewHeight;
    public boolean idle = true;

    public TransitionPlayer(Context context, UriResolver uriResolver) {
        this(new SurfaceRenderer(context));
        // The resolver is set only by this constructor, and setTransition needs it to load shader
        // source.
        resolver = uriResolver;
    }

    public TransitionPlayer(Renderer renderer) {
        this.renderer = renderer;
        programs = new ProgramManager();
    }

    @Override
    public void release() {
        releaseSlot(slotA);
        releaseSlot(slotB);
        renderer.release();
        programs.release();
    }

    @Override
    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        aspect = 1f * width / height;
        updateViewport();
    }

    @Override
    public void setSize(Size size) {
        // size must not be null; an equal size returns early, so the slots keep their textures.
        if (size.equals(currentSize)) {
            return;
        }
        currentSize = size;
        sizeRatio = size.width * 1f / size.height;
        slotA.size = size;
        slotA.dirty = true;
        slotB.size = size;
        slotB.dirty = true;
        // Slots are reallocated now only if both already exist; otherwise the new size takes
        // effect at the next prepareSlots.
        if (slotA.allocated && slotB.allocated) {
            prepareSlots();
        }
        updateViewport();
        // A SurfaceRenderer marks itself dirty here, so the item is redrawn into slot A on the
        // next renderTransitionTexture.
        renderer.setSize(size);
    }

    @Override
    public void setItem(RenderSource item) {
        // Reference comparison: passing the same object again does not trigger a redraw.
        if (item != this.item) {
            this.item = item;
            renderer.markDirty();
        }
    }

    public final void releaseSlot(SlotState slot) {
        if (!slot.allocated) {
            return;
        }
        slot.allocated = false;
        slot.framebuffer.release();
        slot.framebuffer = null;
        slot.texture.release();
        slot.texture = null;
    }

    /**
     * Reallocates the slot if it is marked dirty and creates its texture and framebuffer on first use.
     *
     * @param slot        the slot to prepare
     * @param activeIndex texture unit of the slot's texture
     */
    public void prepareSlot(SlotState slot, int activeIndex) {
        if (slot.dirty) {
            releaseSlot(slot);
            slot.dirty = false;
        }
        if (!slot.allocated) {
            slot.allocated = true;
            slot.texture = new GlTexture(activeIndex, GLES20.GL_TEXTURE_2D, slot.size.width, slot.size.height);
            slot.framebuffer = new GlFramebuffer();
            slot.framebuffer.attach(slot.texture);
        }

    }

    /**
     * While a program is current, the new one waits in pendingProgram for drawOutput; otherwise it
     * becomes current at once.
     */
    public void queueProgram(TransitionProgram program) {
        idle = false;
        if (currentProgram != null) {
            synchronized (lock) {
                pendingProgram = program;
            }

        } else {
            currentProgram = program;
        }
    }

    @Override
    public void setTransition(TransitionSpec spec) {
        String remixTransition = "" + spec;
        if (spec == null) {
            idle = true;
            progress = -1;
            return;
        }

        prepareSlots();
        idle = false;

        renderer.markDirty();
        String source = resolver.resolve(spec.name);
        // Extra uniform i takes its value from spec.params[i], so params must follow the order of
        // uniformNames and be at least as long.
        TransitionProgram transitionProgram = new TransitionProgram(source, spec.uniformNames, spec.name) {
            @Override
            public void bindParam(int handle, int i) {
                spec.params[i].upload(handle);
            }
        };
        currentProgram = transitionProgram;
    }

    @Override
    public void drawOutput() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);

        if (pendingProgram != null) {
            synchronized (lock) {
                // A pending program with a different name makes ProgramManager compile again from
                // its source; with the same name the compiled program is kept and only its uniform
                // locations are looked up on the new object.
                if (!pendingProgram.name.equals(currentProgram.name)) {
                    programs.release();
                } else {
                    if (programs.programHandle != -1) {
                        pendingProgram.setupUniforms(programs.programHandle);
                    }
                }
                currentProgram = pendingProgram;
                pendingProgram = null;
            }
        }

        programs.render(currentProgram, slotA.texture, slotB.texture, lastProgress, sizeRatio);

    }

    /**
     * Draws the current item into slot A, then binds and clears slot B's framebuffer.
     *
     * @return slot B's framebuffer id, or 0 when no transition is running
     */
    @Override
    public int renderTransitionTexture() {
        if (!idle && this.currentProgram != null && isTransitioning()) {
            lastProgress = progress;
            // The viewport is set to the slot size first, since the slot textures are currentSize
            // while the view may be sized differently.
            GLES20.glViewport(0, 0, currentSize.width, currentSize.height);
            renderer.draw(slotA.framebuffer, item);
            slotB.framebuffer.bind();
            GlUtil.checkGlError("bind2 fail");
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            return slotB.framebuffer.getId();
        }
        return 0;
    }

    @Override
    public boolean isTransitioning() {
        return progress >= 0 && progress < 1;
    }

    public void prepareSlots() {
        // Units 3 and 4 are fixed so the two slot textures never share a unit.
        prepareSlot(slotA, GLES20.GL_TEXTURE3);
        prepareSlot(slotB, GLES20.GL_TEXTURE4);
    }

    public final void updateViewport() {
        if (currentSize != null && aspect > 0) {
            RectF rect = AspectUtils.fitRectToAspect(currentSize.aspectRatio, AspectUtils.FULL_RECT, aspect);
            viewport.setRect(rect);
            programs.viewport = viewport;
        }
    }
}
