/*
 * Holds the GL resources, thumbnail size and cache location shared by every thumbnail render of
 * one source image. ThumbnailRenderTask creates the framebuffer and textures lazily on its first
 * run and reuses them for later effects. release frees them and sets released, and the task checks
 * that flag so nothing renders afterwards.
 */
package app.editor;

import com.velvavo.transcoder.App;

import app.edit.MediaUtils;
import app.render.AspectUtils;
import app.effect.FilterChain;
import app.effect.Size;
import com.otaliastudios.opengl.draw.GlRect;
import com.otaliastudios.opengl.texture.GlFramebuffer;
import com.otaliastudios.opengl.texture.GlTexture;

import java.io.File;
import java.util.Locale;

public class FilterSession {
    public GlRect pipeline = new GlRect();

    public GlTexture sourceTexture;
    public GlFramebuffer renderTarget;
    public GlTexture outputTexture;
    public boolean released;
    public FilterChain filter;

    public Size size;
    public String sourcePath;
    public String sourceKey;
    public File cacheDir;

    /**
     * The substring starts at the last slash and keeps it. For example, "/a/clip.mp4" with font
     * "Sepia" gives "/clip.mp4_Sepia.png", which File resolves inside cacheDir. A path with no
     * slash makes substring(-1) throw.
     */
    public File cacheFileFor(FontItem item) {
        String fileName = String.format(Locale.US, "%s_%s.png", sourcePath.substring(sourcePath.lastIndexOf("/")), item.fontName);
        return new File(cacheDir, fileName);
    }

    public FilterSession(String sourcePath, String sourceKey) {
        this.sourcePath = sourcePath;
        this.sourceKey = sourceKey;
        // Thumbnails are square: 100 dp converted to pixels and passed through
        // MediaUtils.roundToEven.
        size = new Size(MediaUtils.roundToEven(StorageUtils.dpToPx(App.appContext, 100.0F)));
        pipeline.setRect(AspectUtils.FULL_RECT);
        cacheDir = new File(App.appContext.getExternalCacheDir(), "filter_cache/");
        // Uses the internal cache directory whenever the external one cannot be created.
        if (!cacheDir.mkdirs() && !cacheDir.isDirectory()) {
            cacheDir = new File(App.appContext.getCacheDir(), "filter_cache/");
            cacheDir.mkdirs();
        }

        filter = new FilterChain(true) {

        };
        // The filter chain renders at the same size as the thumbnail textures.
        filter.setSize(size.width, size.height);
    }

    public void release() {
        // Set first so a task that reads the flag skips rendering, even when nothing was allocated
        // yet.
        released = true;
        // sourceTexture and renderTarget are always created together, so this single null check
        // covers both.
        if (renderTarget != null) {
            renderTarget.release();
            sourceTexture.release();
            sourceTexture = null;
            renderTarget = null;
        }
        if (outputTexture != null) {
            outputTexture.release();
            outputTexture = null;
        }
        if (filter != null) {
            filter.onDestroy();
            filter = null;
        }
    }
}
