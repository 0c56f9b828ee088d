/*
 * Runs a list of ShaderEffects in order, and must be called with a GL context current. Every
 * effect except the last draws into one of two offscreen textures through a shared framebuffer,
 * and the next effect samples that texture. The last effect draws to the caller's framebuffer
 * using the caller's matrices and drawable. Filters may be added or replaced under lock from any
 * thread. A removed filter's ProgramInfo goes into pendingPrograms and is deleted at the start of
 * the next drawFilters. Programs are compiled lazily in prepareProgram, which rewrites the
 * fragment source according to the filter's position and its group. setSize only marks the
 * offscreen targets stale; they are rebuilt during drawing.
 */
package app.effect;

import android.opengl.GLES20;

import app.render.AspectUtils;

import com.otaliastudios.opengl.core.Egloo;
import com.otaliastudios.opengl.draw.GlDrawable;
import com.otaliastudios.opengl.draw.GlRect;
import com.otaliastudios.opengl.program.GlProgram;
import com.otaliastudios.opengl.texture.GlFramebuffer;
import com.otaliastudios.opengl.texture.GlTexture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Renders a series of chained shader effects. Every effect but the last one draws
 * into an offscreen texture that the next effect samples from.
 */
public class FilterChain extends RendererBase {
    /**
     * Drawing order. It is guarded by lock, like both program maps.
     */
    public final List<ShaderEffect> filters = new ArrayList<>();
    public final Object lock = new Object();

    public GlFramebuffer framebuffer = null;
    public GlTexture[] textures = new GlTexture[2];
    public GlTexture currentTarget;
    public Size size;
    public boolean sizeChanged;

    /**
     * Holds one ProgramInfo for each filter in filters. pendingPrograms holds removed filters
     * whose programs wait for deletion; an entry's value may be null.
     */
    public final Map<ShaderEffect, ProgramInfo> programs = new HashMap<>();
    public final Map<ShaderEffect, ProgramInfo> pendingPrograms = new HashMap<>();
    /**
     * A full-rect drawable used with identity matrices for every intermediate pass.
     */
    public static GlRect sShared;

    static
    {
        sShared = new GlRect();
        sShared.setRect(AspectUtils.FULL_RECT);
    }

    /**
     * Per-filter compile state. oes records whether the program was built for the first position,
     * so moving the filter into or out of that position forces a rebuild.
     */
    public static class ProgramInfo
    {
        public boolean linked = false;
        public int programId = -1;
        public int texLocation = -1;
        public EffectChain group;
        public boolean oes;
    }

    /**
     * When true, even the first filter's samplerExternalOES is rewritten to sampler2D.
     */
    public boolean oesInput;

    public FilterChain(boolean oesInput)
    {
        this.oesInput = oesInput;
    }

    @Override
    public void setSize(int w, int h) {
        // A repeated size returns without locking. The field is read into a local because another
        // thread may replace it.
        Size size = this.size;
        if (size != null && size.width == w && size.height == h) return;
        
        synchronized (lock) {
            this.size = new Size(w, h);
            // The next drawFilters releases the framebuffer and textures; they are recreated
            // lazily at the new size.
            sizeChanged = true;
            for (ShaderEffect f : filters) {
                f.setSize(w, h);
            }
        }
    }

    public void addFilter(ShaderEffect filter)
    {
        setFilter(filter, true, null);
    }

    /**
     * With clear set, every current filter is removed and its ProgramInfo moved to
     * pendingPrograms. A filter that is an instance of keep is instead held in keepFilter with its
     * ProgramInfo left in programs, and it is appended after the new filter.
     */
    public void setFilter(ShaderEffect filter, boolean clear, Class<?> keep)
    {
        synchronized(lock) {
            ShaderEffect keepFilter = null;
            if (clear) {
                for (Iterator<ShaderEffect> it = filters.iterator(); it.hasNext(); ) {
                    ShaderEffect f = it.next();
                    if (keep != null && keep.isInstance(f)) {
                        keepFilter = f;
                        it.remove();
                        continue;
                    }
                    ProgramInfo info = programs.remove(f);
                    it.remove();
                    pendingPrograms.put(f, info);
                }
            }

            if (filter != null) {
                if (filter instanceof EffectChain) {
                    EffectChain group = (EffectChain)filter;
                    addFilterGroup(group);
                } else {
                    // A filter already present is not added twice. Group members are added without
                    // this check.
                    if (!filters.contains(filter)) {
                        filters.add(filter);
                        programs.put(filter, new ProgramInfo());
                    }
                    // If size is still unknown, a later setSize reaches the filter through the
                    // filters list.
                    Size s = size;
                    if (s != null) filter.setSize(s.width, s.height);
                }
            }

            if (keepFilter != null) filters.add(keepFilter);
        }
    }

    /**
     * Each member gets a ProgramInfo pointing at the group, which prepareProgram uses to rewrite
     * the member's shader.
     */
    public void addFilterGroup(EffectChain group)
    {
        for (ShaderEffect f : group.filters) {
            filters.add(f);
            ProgramInfo info = new ProgramInfo();
            info.group = group;
            programs.put(f, info);
            Size s = size;
            if (s != null) f.setSize(s.width, s.height);
        }
    }

    /**
     * The program is rebuilt when it is not linked or when firstStart differs from the position it
     * was built for. For example, a filter built as first that becomes second is deleted and
     * recompiled with a sampler2D input.
     */
    public final void prepareProgram(ProgramInfo info, ShaderEffect filter, boolean firstStart) {
        if (info.linked && info.oes == firstStart) return;
        if (info.linked) {
            GLES20.glDeleteProgram(info.programId);
            Egloo.checkGlError("delete stale program " + filter.getClass().getSimpleName());
        }
        info.oes = firstStart;

        String final_ = filter.getSource();
        EffectChain c = info.group;
        if (c != null) {
            // This is the sampler type used for the group's input, declared as original or, in the
            // first position, as sTexture.
            String sampler = oesInput ? "sampler2D" : "samplerExternalOES";

            // Members before the group's last one get sampler2D, unless the filter is first and
            // oesInput is false. Past the first, they also get the group's input as original.
            if (c.filters.size() > 1 && c.filters.indexOf(filter) < c.filters.size() - 1) {
                if (!firstStart || oesInput)
                {
                    final_ = final_.replace("samplerExternalOES ", "sampler2D ");
                }
                if (!firstStart)
                    final_ = final_.replace("uniform sampler2D sTexture;", "uniform sampler2D sTexture;\nuniform " + sampler + " original;");
            } else {
                // the last filter of a group blends its result with the group's input by "fade"
                if (firstStart)
                    final_ = final_.replace("uniform samplerExternalOES sTexture;", "uniform " + sampler + " sTexture;\nuniform float fade;");
                else
                    final_ = final_.replace("uniform samplerExternalOES sTexture;", "uniform sampler2D sTexture;\nuniform " + sampler + " original;\nuniform float fade;");
                // The first match of the group's fragColorPattern becomes $1 inside a mix with the
                // group input. A fade of 0 yields the input and 1 yields the filter's output; in
                // the first position the input expression is src.
                final_ = c.fragColorPattern.matcher(final_).replaceFirst("gl_FragColor = mix("
                        + (firstStart ? "src" : "texture2D(original, vTextureCoord)") + ", $1, fade)");
            }
        } else if (!firstStart || oesInput)
            final_ = final_.replace("samplerExternalOES ", "sampler2D ");

        // onProgramCreated lets the filter look up its own uniforms. A texLocation of -1 means the
        // shader has no sTexture, and drawFilters then skips binding the previous output.
        info.programId = GlProgram.create(filter.getVertexSource(), final_);
        info.linked = true;
        filter.onProgramCreated(info.programId);
        info.texLocation = GLES20.glGetUniformLocation(info.programId,"sTexture");
    }

    /**
     * currentTarget caches the attached texture; releaseTextures clears it so a recreated texture
     * gets attached again.
     */
    public void bindOutput(GlFramebuffer output, GlTexture target)
    {
        output.bind();
        // The attachment is redone only when the target changes. output.bind() still runs every call.
        if (currentTarget == target) return;
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, target.getId(), 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) throw new RuntimeException("Invalid framebuffer generation. Error:" + status);
        currentTarget = target;
    }

    /**
     * Each filter's onDestroy runs before its program is deleted. A null or unlinked info is
     * skipped, but the entry is still removed when clear is set.
     */
    public final void releasePrograms(Map<ShaderEffect, ProgramInfo> programs, boolean clear)
    {
        if (!programs.isEmpty()) {
            for (Iterator<Map.Entry<ShaderEffect, ProgramInfo>> it = programs.entrySet().iterator(); it.hasNext();) {
                Map.Entry<ShaderEffect, ProgramInfo> pair = it.next();
                ShaderEffect e = pair.getKey();
                ProgramInfo info = pair.getValue();
                if (info != null && info.linked) {
                    info.linked = false;
                    e.onDestroy();
                    Egloo.checkGlError("filter destroy " + e.getClass().getName());
                    GLES20.glDeleteProgram(info.programId);
                    Egloo.checkGlError("prog delete " + e.getClass().getName());
                    info.programId = -1;
                    info.texLocation = -1;
                }
                if (clear) it.remove();
            }
        }
    }

    /**
     * texMatrix, firstDrawer and renderMatrix apply only to the last filter. viewPort is the
     * framebuffer id for the final output and mainViewPort gives its size. Nothing is drawn until
     * a size is set.
     */
    public void drawFilters(float[] texMatrix, GlDrawable firstDrawer, float[] renderMatrix, int viewPort, Size mainViewPort) {
        synchronized (lock) {
            if (size == null) return;

            // Pending programs are deleted here so that their GL calls run in the drawing context.
            releasePrograms(pendingPrograms, true);
            if (sizeChanged) {
                if (framebuffer != null) {
                    framebuffer.release();;
                    framebuffer = null;
                }
                releaseTextures();
                sizeChanged = false;
            }

            GlTexture last = null;
            // With three filters, filter 0 writes textures[0], filter 1 reads it and writes
            // textures[1], and filter 2 reads textures[1] and draws to the output. A fourth pass
            // would write textures[0] again while reading textures[1].
            for (int i = 0; i < filters.size(); i++) {
                boolean isFirst = i == 0;
                boolean isLast = i == (filters.size() - 1);

                ShaderEffect filter = filters.get(i);
                FilterChain.ProgramInfo info = programs.get(filter);
                prepareProgram(info, filter, isFirst);
                GLES20.glUseProgram(info.programId);

                // For the first filter last is null, so its input is whatever texture the caller
                // bound.
                if (last != null && info.texLocation >= 0) {
                    last.bind();
                    GLES20.glUniform1i(info.texLocation, last.getUnit() - GLES20.GL_TEXTURE0);
                    Egloo.checkGlError("mf glUniform1i");
                }

                if (isLast) {
                    // A single filter is both first and last, so it draws with the caller's
                    // current framebuffer and viewport left unchanged.
                    if (!isFirst) {
                        GLES20.glViewport(0, 0, mainViewPort.width, mainViewPort.height);
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, viewPort);
                    }
                    filter.draw(0, texMatrix, firstDrawer, renderMatrix);
                } else {
                    if (framebuffer == null)
                        framebuffer = new GlFramebuffer();

                    // intermediate results alternate between two offscreen textures
                    int t = i % 2;
                    if (textures[t] == null) {
                        // Every offscreen texture uses unit GL_TEXTURE1, so after one is created,
                        // last is bound again to keep this pass's input on that unit.
                        textures[t] = new GlTexture(GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE_2D, size.width, size.height);
                        Egloo.checkGlError("mf new GlTexture");
                        if (last != null) last.bind();
                    }

                    GLES20.glViewport(0, 0, size.width, size.height);
                    bindOutput(framebuffer, textures[t]);
                    GLES20.glClearColor(0, 0, 0, 0);
                    filter.draw(0, Egloo.IDENTITY_MATRIX, sShared, Egloo.IDENTITY_MATRIX);
                    last = textures[t];
                }

                GLES20.glUseProgram(0);
            }
            // Leaves the shared texture unit unbound after the last pass.
            if (last != null) last.unbind();
        }
    }

    public boolean hasFilters() {
        return filters.size() > 0;
    }

    /**
     * Resets currentTarget so the next bindOutput reattaches a texture instead of trusting the
     * cached one.
     */
    public final void releaseTextures() {
        for (int i=0; i < textures.length; i++) {
            if (textures[i] != null) {
                textures[i].release();
                textures[i] = null;
            }
        }

        currentTarget = null;
    }

    /**
     * Needs the GL context. It deletes every program, both pending and active, before releasing
     * the offscreen targets.
     */
    @Override
    public void onDestroy() {
        releasePrograms(pendingPrograms, true);
        releasePrograms(programs, true);

        if (framebuffer != null) {
            framebuffer.release();;
            framebuffer = null;
        }
        releaseTextures();
        filters.clear();
    }
}
