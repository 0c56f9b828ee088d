/*
 * Static helpers for draft folders and for pushing a media item into the GL preview. A draft named
 * N lives in up to four folders: filesDir/.drafts/N, filesDir/N, and the same two under the
 * external files directory. copyDraft and moveDraft copy or rename all four, then call
 * updateDraftUris so file URIs in vid_draft.txt move from the old name to the new one.
 * applyMediaToView sets crop, scale, background, rotation, effects and transition on a view's
 * renderer through buildCropMatrix and applyEffectsAndTune.
 */
package app.edit;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.Matrix;
import android.text.TextUtils;

import com.velvavo.glsurface.BackgroundT;
import com.velvavo.glsurface.VideoBaseGlSurfaceView;
import com.velvavo.project.MediaData;
import com.velvavo.project.VideoBackground;
import com.velvavo.project.VideoProject;
import com.velvavo.transcoder.CropParams;

import app.background.render.PreviewRenderer;
import app.callback.GlUtil;
import app.effect.TuneFilter;
import app.effect.EffectChain;
import app.effect.EffectParser;
import app.editor.Analytics;
import app.transition.TransitionHelper;
import app.util.FileUtils;
import app.util.ObjectUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaUtils {

    /**
     * round a number to the nearest even number
     */
    public static int roundToEven(float n) {
        // Halves, rounds, then doubles; Math.round rounds halves up, so 5 gives 6, 3 gives 4, 4.9
        // gives 4 and -3 gives -2.
        return 2 * Math.round(n / 2);
    }

    public static String s = "";

    /**
     * Copy a project.
     *
     * @param ctx        - the context
     * @param oldProject - the project to be copied
     * @param nameString - the new project's name
     * @return true for a successful copy, false otherwise
     */
    public static Boolean copyDraft(Context ctx, File oldProject, String nameString) {
        boolean result = false;
        if (oldProject != null && oldProject.exists()) {
            File filesDir = ctx.getFilesDir();
            File externalFilesDir = ctx.getExternalFilesDir(null);

            // The draft folder goes to filesDir/.drafts/nameString wherever oldProject lives, and
            // the media folder filesDir/<old name> is copied beside it.
            File toDraft = new File(new File(filesDir, ".drafts"), nameString);
            FileUtils.copyDirectory(oldProject, toDraft);
            FileUtils.copyDirectory(new File(filesDir, oldProject.getName()), new File(filesDir, nameString));

            // Must run after the copy because it rewrites the new draft's vid_draft.txt, so that
            // the copy refers to its own media folder.
            updateDraftUris(filesDir, nameString, oldProject.getName());
            // copy to external files
            if (externalFilesDir != null) {
                FileUtils.copyDirectory(new File(externalFilesDir, oldProject.getName()), new File(externalFilesDir, nameString));
                File extDrafts = new File(externalFilesDir, ".drafts");
                FileUtils.copyDirectory(new File(extDrafts, oldProject.getName()), new File(extDrafts, nameString));
            }
            // The result depends only on oldProject existing; the outcomes of the copy calls don't
            // change it.
            result = true;
        }

        return result;
    }

    public static void applyMediaToView(
            final MediaData m,
            final int pos,
            final VideoBaseGlSurfaceView view,
            final boolean render,
            final boolean renderBg) {

        // Nothing is applied, and no render is requested, while view.renderer.boo is true.
        if (view.renderer.boo) return;

        float[] crop = buildCropMatrix(m.getCrop());

        float scaleX = m.getCrop() != null ? m.getCrop().pictureScaleX : 1;
        float scaleY = m.getCrop() != null ? m.getCrop().pictureScaleY : 1;

        // offsetX and offsetY get the scaled media size and fitFactor gets their ratio: a
        // 1920x1080 media without crop params (both scales 1) gives 1920, 1080 and about 1.78.
        float displayScaleFactor = scaleX * m.getWidth();
        float displayRotationAngle = scaleY * m.getHeight();

        PreviewRenderer renderer = view.renderer;
        renderer.offsetX = displayScaleFactor;
        renderer.offsetY = displayRotationAngle;
        renderer.fitFactor = displayScaleFactor / displayRotationAngle;

        // Transforms and viewport are recomputed only once the renderer has a size; before that,
        // the new values are only stored.
        if (renderer.hasSize()) {
            renderer.updateCropTransforms();
            renderer.updateViewport();
        }

        view.renderer.extraMatrix = crop;

        if (renderBg) {
            if (m.rootBackground() != null) {
                view.setupBackgroundData(m.rootBackground());
                view.setTransformMatrix(m.getPositionTransform());
            } else {
                view.clearBackground();
                view.setTransformMatrix(GlUtil.IDENTITY_MATRIX.clone());
            }

            view.setRotation(m.getRotation());
        }

        applyEffectsAndTune(m, view);

        if (!view.transitionEditMode) {
            // Position 0 never gets an incoming transition. It, and items without a transition,
            // get setTransitionDone(false) instead; in transition edit mode neither branch runs.
            if (pos > 0 && m.getTransition() != null) {

                if (m.rootBackground() == null) {
                    Analytics.logEvent("tr_media_noBG");
                }

                view.applyTransition(TransitionHelper.convert(m.getTransition()), false);
            } else {
                view.setTransitionDone(false);
            }
        }


        if (render) {
            view.requestRender();
        }
    }

    public static void applyEffectsAndTune(MediaData m, VideoBaseGlSurfaceView view) {
        // Filters are set in a fixed order: first a call with null and true, then the parsed
        // effect chain when parsing yields one, then a TuneFilter when tune values exist.
        view.renderer.filterChain.options.setFilter(null, true, null);

        final EffectChain chain = EffectParser.parseConfig(m.effectItem);
        if (chain != null) view.renderer.filterChain.options.setFilter(chain, false, null);

        if (m.getTuneValues() != null) {
            view.renderer.filterChain.options.setFilter(new TuneFilter(m.getTuneValues()), false, null);
        }
    }

    /**
     * Rename a file and its directory.
     *
     * @param ctx        - the context
     * @param oldProject - the file to be changed
     * @param nameString - the new file's name
     * @return true for a success, false otherwise
     */
    public static Boolean moveDraft(Context ctx, File oldProject, String nameString) {
        boolean result = false;
        // True only when oldProject existed and every rename that was attempted succeeded.
        if (oldProject != null && oldProject.exists()) {
            File filesDir = ctx.getFilesDir();
            File externalFilesDir = ctx.getExternalFilesDir(null);

            // The old name locates the other three folders, which are found by name rather than
            // through oldProject.
            final String name = oldProject.getName();
            boolean renamed = true;

            if (oldProject.exists()) {
                // If the draft folder can't be renamed, the method returns false at once and no
                // other folder is touched.
                if (!oldProject.renameTo(new File(new File(filesDir, ".drafts"), nameString))) {
                    return false;
                }
            }
            File oldFile = new File(filesDir, name);
            if (oldFile.exists()) {
                if (oldFile.renameTo(new File(filesDir, nameString))) {
                    // URIs are rewritten only when the media folder moved; the draft file is read
                    // from .drafts/nameString, which exists because the first rename succeeded.
                    updateDraftUris(filesDir, nameString, name);
                } else {
                    renamed = false;
                }
            }

            if (externalFilesDir != null) {
                oldFile = new File(externalFilesDir, name);
                if (oldFile.exists()) {
                    // The &= operator records a failure but still tries the remaining renames. For
                    // example, if the external media folder fails to rename, the external .drafts
                    // folder is still renamed and the method returns false.
                    renamed &= oldFile.renameTo(new File(externalFilesDir, nameString));
                }
                oldFile = new File(new File(externalFilesDir, ".drafts"), name);
                if (oldFile.exists()) {
                    renamed &= oldFile.renameTo(new File(new File(externalFilesDir, ".drafts"), nameString));
                }
            }

            result = renamed;
        }
        return result;
    }

    /**
     * Updates video uris in a draft after moving of a draft.
     *
     * @param filesDir - application's internal files directory
     * @param nName    - the draft's new name
     * @param oldName  - the draft's previous name
     */
    public static void updateDraftUris(File filesDir, String nName, String oldName) {
        try {
            File draft = new File(new File(filesDir, ".drafts"), nName);
            File oldFile = new File(filesDir, oldName);
            File newDir = new File(filesDir, nName);

            String js = app.editor.StorageUtils.readTextFile(new File(draft, "vid_draft.txt"));
            if (!TextUtils.isEmpty(js)) {
                Gson mapper = new Gson();
                VideoProject ob = mapper.fromJson(js, VideoProject.class);

                if (ob != null && !ObjectUtils.isEmpty(ob.medias())) {
                    for (MediaData md : ob.medias()) {
                        Uri uri = Uri.parse(md.getUri());
                        if ("file".equals(uri.getScheme())) {

                            // Only file-scheme URIs whose path starts with the absolute path of
                            // filesDir/oldName change, keeping just the last segment:
                            // <filesDir>/Old/clip.mp4 becomes <filesDir>/New/clip.mp4.
                            if (uri.getPath() != null && uri.getPath().startsWith(oldFile.getAbsolutePath())) {
                                if (uri.getLastPathSegment() != null) {
                                    md.setUri(Uri.fromFile(new File(newDir, uri.getLastPathSegment())).toString());
                                }
                            }
                        }
                    }

                    // The file is written back only when the project parsed and has media; an
                    // empty file or a project without media is left unchanged.
                    app.editor.StorageUtils.writeUtf8File(mapper.toJson(ob), new File(draft, "vid_draft.txt"));
                }
            }
        } catch (Exception e1) {
            // Any failure in reading, parsing or writing is recorded and swallowed, so copyDraft
            // and moveDraft carry on.
            FirebaseCrashlytics.getInstance().recordException(e1);
        }
    }

    /**
     * Each media item without a root background gets an identity position transform and a single
     * solid-colour background, stored as the decimal string of the colour's ARGB int; items that
     * already have a background are skipped.
     */
    public static void ensureBackgrounds(List<MediaData> medias) {
        for (MediaData md : medias) {
            if (md.rootBackground() != null) continue;

            md.setPositionTransform(GlUtil.IDENTITY_MATRIX.clone());
            VideoBackground bgi = new VideoBackground(BackgroundT.COLOR, String.valueOf(Color.parseColor("#2A282B")));

            ArrayList<VideoBackground> list = new ArrayList<>();
            list.add(bgi);
            md.setBackgrounds(list);
        }
    }


    public static float[] buildCropMatrix(CropParams p) {
        float[] matrix = GlUtil.IDENTITY_MATRIX.clone();
        if (p == null) {
            return matrix;
        }

        // The steps are post-multiplied, so a texture coordinate is first mirrored when flipH is
        // set, then scaled by pictureScale, then shifted by textureTr.
        Matrix.translateM(matrix, 0, p.textureTrX, p.textureTrY, 0f);

        Matrix.scaleM(matrix, 0, p.pictureScaleX, p.pictureScaleY, 1f);

        // Translate, negate, translate mirrors x about 0.5, mapping x to 1 - x: 0 becomes 1 and
        // 0.25 becomes 0.75.
        if (p.flipH) {
            Matrix.translateM(matrix, 0, .5f, 0f, 0f);
            Matrix.scaleM(matrix, 0, -1f, 1f, 1f);
            Matrix.translateM(matrix, 0, -.5f, 0f, 0f);
        }
        return matrix;
    }

    /**
     * An empty list gives 0; durations are summed in whatever unit getDuration uses.
     */
    public static long totalDuration(List<MediaData> medias) {
        long duration = 0;
        for (MediaData m : medias) {
            duration += m.getDuration();
        }
        return duration;
    }
}
