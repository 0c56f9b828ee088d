/*
 * Holds shared resources for transition rendering: a full-rect GlRect set as the ProgramManager
 * viewport, texture and framebuffer slots, a default intensity per transition type, and a
 * directory for per-type cache files. The constructor chooses that directory and prefers external
 * cache storage.
 */
package app.transition;

import app.editor.StorageUtils;

import com.velvavo.transcoder.App;

import app.edit.MediaUtils;
import app.effect.Size;
import app.render.AspectUtils;
import render.player.ProgramManager;

import com.otaliastudios.opengl.draw.GlRect;
import com.otaliastudios.opengl.texture.GlFramebuffer;
import com.otaliastudios.opengl.texture.GlTexture;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TransitionCache {
	/**
	 * Only six types have an entry, so get returns null for every other type.
	 */
	public static Map<TransitionType, Float> defaultIntensities = new HashMap<>();
	public File cacheDir;
	public GlTexture fromTexture, toTexture;
	public boolean released;
	public GlRect pipeline = new GlRect();
	public GlFramebuffer framebuffer;
	public GlTexture outputTexture;
	public float threshold = 0.55f;
	public ProgramManager renderer = new ProgramManager();
	
	static {
		defaultIntensities.put(TransitionType.CIRCLE_CROP, 0.15f);
		defaultIntensities.put(TransitionType.FADE_COLOR, 0.2f);
		defaultIntensities.put(TransitionType.RIPPLE, 0.3f);
		defaultIntensities.put(TransitionType.DREAM_ZOOM, 0.2f);
		defaultIntensities.put(TransitionType.ZOOM, 0.25f);
		defaultIntensities.put(TransitionType.PERL_IN, 0.3f);
	}
	
	/**
	 * 100 dp converted to pixels and rounded to an even number.
	 */
	public Size viewport = new Size(MediaUtils.roundToEven(StorageUtils.dpToPx(App.application, 100.0F)));
	
	public TransitionCache(){
		pipeline.setRect(AspectUtils.FULL_RECT);
		renderer.viewport = pipeline;
		// Fall back to the internal cache when the external one can't be used
		if(!(cacheDir = new File(App.application.getExternalCacheDir(), "trans_cache/")).mkdirs() && !cacheDir.isDirectory()){
			(cacheDir = new File(App.application.getCacheDir(), "trans_cache/")).mkdirs();
		}
	}
	
	/**
	 * One file per type, named <shaderName>.ico inside cacheDir; this method only builds the path
	 * and creates no file.
	 */
	public File cacheFile(TransitionType type){
		return new File(cacheDir, type.shaderName + ".ico");
	}
	
}
