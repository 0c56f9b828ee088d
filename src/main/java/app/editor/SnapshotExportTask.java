/*
 * Draws one preview frame of a transition between two sample images into an offscreen framebuffer
 * in the current GL context. It reads the frame back into a Bitmap and saves it as a PNG on a
 * background executor. On the UI thread it then marks the transition as having a preview and
 * refreshes its list row. The framebuffer and the two sample textures are created on first use and
 * kept in the panel's TransitionCache, so later tasks reuse them. The GLES20 calls act on whatever
 * context is current, so run must be called on the thread that owns the preview surface's context.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;


import bolts.Task;

import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;

import app.SectionAdapter;
import app.editor.background.BackgroundExecutors;
import app.render.GlUtils;
import app.gl.param.FloatParam;
import app.gl.param.Param;
import app.transition.TransitionCache;
import app.transition.TransitionRenderer;
import app.transition.TransitionType;
import app.util.BitmapFiles;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.otaliastudios.opengl.texture.GlFramebuffer;
import com.otaliastudios.opengl.texture.GlTexture;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SnapshotExportTask
  implements Runnable
{
  public final TransitionType transition;
  public final SectionAdapter snapshotMenuList;
  public final File anotherFile;
  public final TransitionPanel transitionPlayerCurrentMedia;
  
  public SnapshotExportTask(TransitionPanel transitionPlayerCurrentMedia, TransitionType transition, File outputFile, SectionAdapter surface)
  {
    this.transitionPlayerCurrentMedia = transitionPlayerCurrentMedia;
    this.transition = transition;
    anotherFile = outputFile;
    snapshotMenuList = surface;
  }
  
  @Override
  public void run()
  {
    // frameSize: [width, height]
    int[] frameSize = transitionPlayerCurrentMedia.glSurface.getSurfaceSize();
    // A zero width means the surface is not usable, so nothing is rendered. hasChanges makes sure
    // Crashlytics is told only the first time.
    if (frameSize[0] == 0)
    {
      if (!transitionPlayerCurrentMedia.hasChanges)
      {
        transitionPlayerCurrentMedia.hasChanges = true;
        FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("SurfaceView is not valid"));
      }
      return;
    }
    TransitionCache transitionCache = transitionPlayerCurrentMedia.transitionFiles;
    
    Bitmap bitmap = null;
  
    // Render transition preview
    if (!transitionCache.released)
    {
      try
      {
        // Output texture and framebuffer share the cache viewport size and are reused by every
        // later run.
        if (transitionCache.framebuffer == null) {
          transitionCache.outputTexture = new GlTexture(GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE_2D,
              transitionCache.viewport.width, transitionCache.viewport.height);
          transitionCache.framebuffer = new GlFramebuffer();
          transitionCache.framebuffer.attach(transitionCache.outputTexture);
        }
    
        // Create our two textures for rendering mock frames
        if (transitionCache.fromTexture == null) {
          transitionCache.fromTexture = new GlTexture(GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE_2D, Integer.valueOf(GlUtils.createTexture()));
          Bitmap image = SampleBitmaps.create(R.drawable.wolf, transitionCache.viewport.width, Color.RED, "WOLF");
          transitionCache.fromTexture.bind();
          GlUtils.uploadBitmapWithWrap(image, "clamp", true);
          transitionCache.fromTexture.unbind();
        }
        if (transitionCache.toTexture == null) {
          transitionCache.toTexture = new GlTexture(GLES20.GL_TEXTURE2, GLES20.GL_TEXTURE_2D, Integer.valueOf(GlUtils.createTexture()));
          Bitmap image = SampleBitmaps.create(R.drawable.dromedary_camel, transitionCache.viewport.width, Color.CYAN, "CAMEL");
          transitionCache.toTexture.bind();
          GlUtils.uploadBitmapWithWrap(image, "clamp", true);
          transitionCache.toTexture.unbind();
        }
    
        Param[] params = transition.createParams();
        // These three transitions have their third parameter overwritten with 0 before the
        // renderer is built.
        if (transition == TransitionType.CUBE || transition == TransitionType.SWAP || transition == TransitionType.DOORWAY) {
          params[2] = new FloatParam(0f);
        }
        TransitionRenderer renderer = new TransitionRenderer(transitionCache,
            transition.getShaderSource(), transition.getParamNames(), transition.shaderName,
                params);
    
        GLES20.glViewport(0, 0, transitionCache.viewport.width, transitionCache.viewport.height);
    
        transitionCache.framebuffer.bind();
        Float fDefaultProgress = TransitionCache.defaultIntensities.get(transition);
        // Uses the per-transition default intensity when one exists, otherwise the cache's
        // threshold.
        float intensity = fDefaultProgress != null ? fDefaultProgress : transitionCache.threshold;
        boolean rendered = transitionCache.renderer.render(renderer, transitionCache.fromTexture, transitionCache.toTexture, intensity, 1f);
        // When rendering fails, the renderer is released and bitmap stays null, so nothing is
        // saved.
        if (!rendered) {
          transitionCache.renderer.release();
        } else {
          GLES20.glFinish();
      
          // Read the rendered frame back as an image
          ByteBuffer buf = ByteBuffer.allocateDirect(
              transitionCache.viewport.width * transitionCache.viewport.height * 4);
          buf.order(ByteOrder.LITTLE_ENDIAN);
          GLES20.glReadPixels(0, 0, transitionCache.viewport.width,
              transitionCache.viewport.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
          bitmap = Bitmap.createBitmap(transitionCache.viewport.width, transitionCache.viewport.height,
              Bitmap.Config.ARGB_8888);
          bitmap.copyPixelsFromBuffer(buf);
      
          transitionCache.renderer.release();
        }
      } catch (Exception ex) {
        FirebaseCrashlytics.getInstance().recordException(ex);
        bitmap = null;
      } finally {
        // Unbinds the program and framebuffer even after an exception, so the player's next draw
        // goes to the default framebuffer.
        GLES20.glUseProgram(0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
      }
    }
    
    // Restore viewport for player's GLSurface
    GLES20.glViewport(0, 0, frameSize[0], frameSize[1]);
    
    // The save runs off the GL thread. The row refresh runs on the UI thread whether the save
    // succeeded or not, but the state is marked true only on success.
    if (bitmap != null) {
      
      Bitmap img = bitmap;
      Task.call(() ->
          BitmapFiles.saveBitmap(anotherFile, img, Bitmap.CompressFormat.PNG, 80, App.application, false),
          BackgroundExecutors.executor)
          .continueWith(task -> {
            if (task.getError() != null) {
              FirebaseCrashlytics.getInstance().recordException(task.getError());
            } else {
              transitionPlayerCurrentMedia.typeStates.put(transition, true);
            }
            // The row position is the transition's index plus one; a transition missing from items
            // gives position 0.
            snapshotMenuList.notifyItemChanged(snapshotMenuList.items.indexOf(transition) + 1);
            return null;
          }, Task.UI_THREAD_EXECUTOR, null);
    }
  }
}
