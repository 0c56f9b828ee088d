/*
 * Renders one effect over the session's source image, reads the result back into a Bitmap, saves
 * it as the item's cached PNG, and then refreshes that item's row. run must execute where GL calls
 * are valid, since it uses the FilterSession's GL objects. The first successful run loads the
 * source image into outputTexture and attaches sourceTexture to the framebuffer, and later runs
 * reuse both. Saving happens on BackgroundExecutors.executor. The loadingState update and the list
 * notification happen on the UI thread.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;

import bolts.Task;

import com.velvavo.transcoder.App;
import app.media.image.loader.thumb.ThumbnailLoader;

import app.editor.background.BackgroundExecutors;
import app.render.GlUtils;
import app.effect.EffectChain;
import app.effect.PassthroughFilter;
import app.ui.recycler.SelectableListAdapter;
import app.util.BitmapFiles;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.otaliastudios.opengl.core.Egloo;
import com.otaliastudios.opengl.texture.GlFramebuffer;
import com.otaliastudios.opengl.texture.GlTexture;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ThumbnailRenderTask implements Runnable {
    public final EffectAdapter adapter;
    public final FontItem item;
    public final File outputFile;
    public final SelectableListAdapter callback;

    public ThumbnailRenderTask(EffectAdapter adapter, FontItem item, File outputFile, SelectableListAdapter callback) {
        this.adapter = adapter;
        this.item = item;
        this.outputFile = outputFile;
        this.callback = callback;
    }

    @Override
    public void run() {
        int[] vp = adapter.surface.getSurfaceSize();
        // This return leaves loadingState at FALSE, so the adapter will not queue this item again.
        if (vp[0] == 0) {
            return; // surface has no size yet
        }
        //Generate and cache thumbnail for filter
        FilterSession fs = adapter.filterSession;
        // With a null chain, or a released session, nothing is drawn or saved, but the viewport is
        // still restored below.
        EffectChain fill = item.loadFont();
        Bitmap bp = null;
        if (!fs.released && fill != null) {
            // The label lets a missing source image leave the try early, and the finally block
            // still resets GL state.
            render:
            try {
                // sourceTexture is the framebuffer's colour target that receives the drawing.
                // outputTexture holds the source image that the filter reads.
                if (fs.renderTarget == null) {
                    fs.sourceTexture = new GlTexture(GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE_2D, fs.size.width, fs.size.height);
                    fs.renderTarget = new GlFramebuffer();
                    fs.renderTarget.attach(fs.sourceTexture);

                    if (fs.outputTexture == null) {
                        fs.outputTexture = new GlTexture(GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE_2D, GlUtils.createTexture());

                        Bitmap bmp = null;
                        try {
                            // The source is resized and center-cropped to the thumbnail size, so
                            // it fills the square framebuffer.
                            RequestCreator request = ThumbnailLoader.load(App.appContext, Uri.parse(fs.sourcePath), fs.sourceKey);
                            request.resize(fs.size.width, fs.size.height);
                            request.centerCrop();
                            bmp = request.get();
                        } catch (Exception bme) {
                            // As a fallback, a frame file named after the last path segment plus
                            // "_0" is used. For example, "/x/clip.mp4" becomes
                            // ".frames/clip.mp4_0".
                            File dir = new File(App.appContext.getCacheDir(), ".frames");
                            dir.mkdir();
                            File fll = new File(dir, fs.sourcePath.substring(fs.sourcePath.lastIndexOf('/') + 1) + "_0");
                            if (fll.exists())
                                bmp = BitmapFactory.decodeFile(fll.getAbsolutePath());
                        }
                        if (bmp == null) {
                            // Releasing marks the session released, so every later task for this
                            // adapter skips rendering as well.
                            fs.release();
                            break render;
                        }
                        fs.outputTexture.bind();
                        GlUtils.uploadBitmapWithWrap(bmp, "clamp", true);
                        fs.outputTexture.unbind();

                    }
                }
                // Each run replaces the previous effect. If the chain leaves no filters, a
                // passthrough filter still copies the source image into the output.
                fs.filter.setFilter(fill, true, null);
                if (!fs.filter.hasFilters())
                    fs.filter.setFilter(new PassthroughFilter(), true, null);
                // The viewport is set to the thumbnail size for drawing and put back to the
                // surface size after the try.
                GLES20.glViewport(0, 0, fs.size.width, fs.size.height);
                fs.renderTarget.bind();
                fs.outputTexture.bind();
                fs.filter.drawFilters(Egloo.IDENTITY_MATRIX, fs.pipeline, fs.pipeline.getModelMatrix(), fs.renderTarget.getId(), fs.size);
                fs.outputTexture.unbind();
                // glFinish makes sure drawing has completed before the pixels are read back.
                GLES20.glFinish();
                // Four bytes per RGBA pixel, so a 300×300 thumbnail needs 360000 bytes.
                ByteBuffer buffer = ByteBuffer.allocateDirect(fs.size.width * fs.size.height * 4);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                GLES20.glReadPixels(0, 0, fs.size.width, fs.size.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
                bp = Bitmap.createBitmap(fs.size.width, fs.size.height, Bitmap.Config.ARGB_8888);
                // ARGB_8888 keeps its bytes in R, G, B, A order in memory, which matches the
                // GL_RGBA readback, so the bytes are copied unchanged.
                bp.copyPixelsFromBuffer(buffer);
            } catch (Exception e) {
                // A failure before the Bitmap is created leaves bp null. Nothing is then saved and
                // the item stays at FALSE.
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                // The program, framebuffer and texture bindings are reset so the surface's own
                // drawing is not affected by this render.
                GLES20.glUseProgram(0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                if (fs.outputTexture != null) {
                    fs.outputTexture.unbind();
                }
            }
        }
        GLES20.glViewport(0, 0, vp[0], vp[1]);
        if (bp != null) {
            final Bitmap fbp = bp;
            // Bitmap.compress ignores the quality value for PNG, so 80 has no effect here.
            Task<Object> fut = Task.call(
                    () -> BitmapFiles.saveBitmap(outputFile, fbp, Bitmap.CompressFormat.PNG, 80, App.appContext, false), BackgroundExecutors.executor);
            final FontItem fitem = item;
            final SelectableListAdapter fcallback = callback;
            fut.continueWith(futureResult -> {
                if (futureResult.getError() != null) {
                    FirebaseCrashlytics.getInstance().recordException(futureResult.getError());
                } else {
                    // Only a successful save marks the item TRUE. An error leaves it FALSE, and
                    // this adapter will not render it again.
                    adapter.loadingState.put(fitem, true);
                }
                // Notifying in both cases rebinds the row. After a successful save, that rebind
                // finds the file and loads it with Picasso.
                fcallback.notifyItemChanged(fcallback.indexOf(fitem));
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }
    }
}
