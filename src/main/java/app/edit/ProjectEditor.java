/*
 * Owns one VideoProject and its draft directory. It loads the project from a saved Bundle or the
 * JSON draft file, or starts a new one, then offers the mutations that edit actions call, notifies
 * ChangeListeners and persists the result. Media-list mutations lock the project, and replacing
 * media rebuilds the effects timeline from each media's effect item. Saving is delayed:
 * scheduleSave posts message 0 to SaveHandler two seconds ahead and cancels any pending one, and
 * the handler runs saveProject on a background executor, which writes the JSON under the same lock
 * and creates a thumbnail when none exists.
 */
package app.edit;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velvavo.project.AudioData;
import com.velvavo.project.EffectItem;
import com.velvavo.project.Effects;
import com.velvavo.project.MediaData;
import com.velvavo.project.VideoProject;
import com.velvavo.project.obf.OVideoProject;
import com.velvavo.transcoder.App;
import com.velvavo.transcoder.CropParams;
import com.velvavo.transcoder.TrimParams;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;

import app.editor.Analytics;
import app.editor.EditorTool;
import app.editor.StorageUtils;
import app.overlay.text.LifeSpan;
import app.util.BitmapFiles;
import app.callback.GlUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.RequestCreator;
import com.zhihu.matisse.engine.impl.PicassoRequests;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProjectEditor implements CommandHistory.HistoryListener {

    /**
     * Its listener is set to this editor only at the end of construction, so pushes made before
     * that point schedule no save.
     */
    public CommandHistory history;

    public final VideoProject project;
    public final File projectDir;

    /**
     * Kept in a HashSet, so notification order is unspecified and adding the same listener twice
     * has no effect.
     */
    public Set<ChangeListener> listeners = new HashSet<>();

    public Gson gson = new Gson();

    /**
     * Bound to the main looper. It is a field initializer, so it already exists when the
     * constructor calls scheduleSave during migration.
     */
    public Handler saveHandler = new SaveHandler(this, Looper.getMainLooper());

    /**
     * Takes a project directory, with a "vid_draft.txt" containing the VideoProject configuration.
     *
     * @param savedInstanceState bundle containing a video_project extra with a parcelable VideoProject
     * @param projectDir Project directory
     */
    public ProjectEditor(Bundle savedInstanceState, File projectDir) {
        history = new CommandHistory(this);
        this.projectDir = projectDir;
        // Saved instance state takes precedence over the draft on disk. A bundle without the
        // parcel starts a new, empty project.
        if (savedInstanceState != null) {
            // Restore instance state
            VideoProject parcelable = savedInstanceState.getParcelable("video_project");
            project = parcelable == null ? new VideoProject() : parcelable;
        } else if (projectDir.exists()) {
            // This is a draft (existing project)
            File projectFile = getProjectFile();
            VideoProject migratedVideoProject = null;
            // A missing draft file leaves project null and is reported to Crashlytics together
            // with a listing of the directory's files.
            if (!projectFile.exists()) {
                StringBuilder message = new StringBuilder();
                message.append("Project file doesn't exist. ");
                message.append(projectDir.getName());
                message.append(" ");
                if (projectDir.exists()) {
                    File[] files = projectDir.listFiles();
                    if (files != null && files.length > 0) {
                        message.append("Folder content: ");
                        for (File f : files) {
                            message.append(f.getName());
                            if ("txt_draft.txt".equals(f.getName())) {
                                message.append(" : size = ").append(f.length());
                            }
                            message.append(", ");
                        }
                    } else {
                        message.append("No child files in project directory");
                    }

                } else {
                    message.append("Projects directory does not exist");
                }
                final String projectFileError = message.toString();
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException(projectFileError));
            } else {
                final String content = StorageUtils.readTextFile(projectFile);
                // Empty or unreadable content is reported and leaves project null.
                if (!TextUtils.isEmpty(content)) {
                    migratedVideoProject = gson.fromJson(content, VideoProject.class);
                    // A parse that yields no media is retried as the older OVideoProject format.
                    // On success the result is converted and a save is scheduled so the draft is
                    // rewritten in the current format; the save is delayed, so project is assigned
                    // before it runs. On failure project stays null.
                    if (migratedVideoProject == null
                            || migratedVideoProject.medias() == null
                            || migratedVideoProject.medias().size() == 0) {
                        try {
                            // Fall back to the old project format
                            Object o = gson.fromJson(content, (Type) OVideoProject.class);
                            OVideoProject oldFormat = Primitives.wrap(OVideoProject.class).cast(o);
                            if (oldFormat != null && oldFormat.media != null && oldFormat.media.size() > 0) {
                                migratedVideoProject = oldFormat.buildVideoProject();
                            } else {
                                migratedVideoProject = null;
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            migratedVideoProject = null;
                        }
                        if (migratedVideoProject != null) {
                            Analytics.logEvent("project_mig");
                            // Persist migrated project
                            scheduleSave();
                        } else {
                            System.out.println("Error migrating: " + content);
                            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Error migrating: " + content));
                        }
                    }
                } else {
                    String error = "Error parsing project: empty content, Exists:" + projectFile.exists();
                    FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(error));
                }
            }
            project = migratedVideoProject;
            if (project != null) {
                MediaData first = project.firstMedia();
                // A project without a ratio takes its ratio from the first media's root
                // background.
                if (first.rootBackground() != null && project.getRatio() == 0) {
                    project.setRatio(first.rootBackground().getRatio());
                }
            }
            // Relocate cached media whose uri points outside the app files directory
            if (project != null) {
                File filesDir = App.application.getFilesDir();
                for (MediaData media : project.medias()) {
                    // Only uris ending in _00media are considered. If the uri's path lies outside
                    // filesDir, it is repointed to filesDir/<project dir name>/<last segment> when
                    // that file exists. The loop stops at the first such uri that has no path or
                    // already lies inside filesDir.
                    if (media.getUri().endsWith("_00media")) {
                        Uri uri = Uri.parse(media.getUri());
                        if (uri.getPath() != null && !uri.getPath().startsWith(filesDir.getAbsolutePath())) {
                            File directory = new File(filesDir, projectDir.getName() + File.separator + uri.getLastPathSegment());
                            if (directory.exists()) {
                                media.setUri(Uri.fromFile(directory).toString());
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        } else {
            // New project
            project = new VideoProject();
        }

        // Fill in defaults missing from the first media
        if (project != null && project.firstMedia() != null) {
            // Gives the first media an empty background list and an identity transform when they
            // are missing, so later code can read them without null checks.
            if (project.firstMedia().getBackgrounds() == null) {
                project.firstMedia().setBackgrounds(new ArrayList());
            }
            if (project.firstMedia().getPositionTransform() == null) {
                project.firstMedia().setPositionTransform(GlUtil.IDENTITY_MATRIX);
            }
        }
        history.listener = this;

        // Default the audio track status
        MediaData firstMedia = project != null ? project.firstMedia() : null;
        if (firstMedia != null && firstMedia.getAudioTrackStatus() <= 0) {
            firstMedia.setAudioTrackStatus(2);
        }
    }

    public MediaData getMediaAt(int pos) {
        return project.medias().get(pos);
    }

    /**
     * pos must be an existing index; the remove-then-add keeps the list size. Effects are rebuilt
     * because their time spans depend on the order and duration of the media.
     */
    public void replaceMediaAt(int pos, MediaData with) {
        synchronized (project) {
            project.medias().remove(pos);
            project.medias().add(pos, with);
            rebuildEffects();
        }
    }

    /**
     * Splices a list in place of a single item: replacing index 1 of [A,B,C] with [X,Y] gives
     * [A,X,Y,C].
     */
    public void replaceMediasAt(int pos, List<MediaData> with) {
        synchronized (project) {
            project.medias().remove(pos);
            project.medias().addAll(pos, with);
            rebuildEffects();
        }
    }

    /**
     * Unlike the replace methods, this appends without rebuilding effects.
     */
    public void addMedia(MediaData frameTime) {
        synchronized (project) {
            project.medias().add(frameTime);
        }
    }

    /**
     * A null crop adds nothing, but listeners are still notified. Neither step takes the project
     * lock.
     */
    public void addCrop(MediaData frameTime, CropParams crop) {
        if (crop != null) {
            frameTime.addCrop(crop);
        }
        notifyChange(frameTime, EditorTool.CROP);
    }

    public void addTrim(MediaData frameTime, TrimParams trim) {
        if (trim != null) {
            frameTime.addTrim(trim);
        }
        notifyChange(frameTime, EditorTool.TRIM);
    }

    /**
     * Calls each listener synchronously on the calling thread. mediaData is null for project-wide
     * changes such as audio or effects.
     */
    public void notifyChange(MediaData mediaData, EditorTool tool) {
        for (ChangeListener listener : listeners) {
            listener.onProjectChanged(tool, mediaData);
        }
    }

    public void addMedias(List<MediaData> medias) {
        synchronized (project) {
            project.medias().addAll(medias);
        }
    }

    /**
     * Deletes the cached media files from the project's files directory.
     */
    public final boolean cleanMediaCache() {
        // Deletes only top-level files ending in _00media and leaves subdirectories alone. It
        // returns true whether or not each delete succeeds.
        File dest = StorageUtils.getInternalFile(projectDir.getName());
        if (dest.exists() && dest.isDirectory()) {
            File[] projectFiles = dest.listFiles();
            if (projectFiles != null) {
                for (File f : projectFiles) {
                    if (!f.isDirectory() && f.getName().endsWith("_00media")) {
                        f.delete();
                    }
                }
            }
        }
        return true;
    }



    public int indexOfMedia(MediaData currentMedia) {
        return project.medias().indexOf(currentMedia);
    }

    public ArrayList<AudioData> getAudios() {
        return project.getAudios();
    }

    public void setMedias(List<MediaData> result) {
        synchronized (project) {
            project.medias().clear();
            project.medias().addAll(result);
            rebuildEffects();
        }
    }

    /**
     * When the project has no ratio, the first media's own ratio is used. resMode 1 picks the
     * media with the largest area and uses its shorter side as the output's short side; any other
     * value is used directly as the short side. For example, 720 at ratio 16/9 gives
     * roundToEven(1280) × 720, and at ratio 0.5 gives 720 × roundToEven(1440).
     */
    public int[] getOutputSize(int resMode) {
        float ratio = project.getRatio() > 0 ? project.getRatio() : getFirstMedia().mediaRatio();

        if (resMode == 1) {
            // Output using the biggest media size (resolution)
            MediaData biggerMedia = null;
            final List<MediaData> medias = getMedias();
            // Starting at 1 means media with an area of 0 or 1 are never picked; if none is
            // larger, the method returns null.
            int biggerArea = 1;
            for (MediaData m : medias) {
                final int surface = m.getWidth() * m.getHeight();
                if (surface > biggerArea) {
                    biggerMedia = m;
                    biggerArea = surface;
                }
            }
            if (biggerMedia != null) {
                // Get lower dimension
                int size = Math.min(biggerMedia.getWidth(), biggerMedia.getHeight());
                int width;
                int height;
                if (ratio > 1) {
                    width = MediaUtils.roundToEven(size * ratio);
                    height = size;
                } else {
                    width = size;
                    height = MediaUtils.roundToEven(size / ratio);
                }
                return new int[]{ width, height };
            }
            // No media with a usable size
            return null;
        }
        int size = resMode;
        int height;
        int width;
        if (ratio > 1) {
            width = MediaUtils.roundToEven(size * ratio);
            height = size;
        } else {
            width = size;
            height = MediaUtils.roundToEven(size / ratio);
        }
        return new int[]{ width, height };
    }

    public int getMediaCount() {
        return project.medias().size();
    }

    public List<MediaData> getMedias() {
        return project.medias();
    }

    /**
     * List.get throws IndexOutOfBoundsException when the project has no media.
     */
    public MediaData getFirstMedia() {
        if (project != null) {
            return project.medias().get(0);
        }
        return null;
    }

    public float getRatio() {
        return project.getRatio();
    }

    /**
     * Replaces all project effects with a single track in which each media's effectItem spans that
     * media's slot on the timeline. For example, durations 2000 and 3000 give spans 0–2000 and
     * 2000–5000. Effects not attached to any media do not survive.
     */
    public void rebuildEffects() {
        List<MediaData> medias = getMedias();
        long position = 0;
        Effects newEffects = new Effects();
        newEffects.items.add(new ArrayList<>());
        for (int i=0; i<medias.size(); i++) {
            MediaData md = medias.get(i);
            if (md.effectItem != null) {
                EffectItem newItem = new EffectItem(LifeSpan.create(position, position + md.getDuration()), md.effectItem);
                newEffects.items.get(0).add(newItem);
            }
            position += md.getDuration();
        }
        project.setEffects(newEffects);
    }

    /**
     * Each call cancels the pending save and restarts the 2000 ms delay, so a burst of edits
     * produces one save two seconds after the last edit.
     */
    public void scheduleSave() {
        saveHandler.removeMessages(0);
        saveHandler.sendMessageDelayed(saveHandler.obtainMessage(0), 2000);
    }

    /**
     * Saves current editor state (edit operations) to disk. The VideoProject and it's underlying
     * relationships will be serialized as JSON into a file called "vid_draft.txt"
     */
    public Void saveProject() throws IOException {
        synchronized (project) {
            // Persist current changes to disk.
            projectDir.mkdirs();
            File out = getProjectFile();
            String json = gson.toJson(project);
            StorageUtils.writeUtf8File(json, out);
            if (!out.exists()) {
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Couldn't save video project file " + json));
            }
        }

        // Create the cover file if missing
        final File coverFile = new File(projectDir, "vid_thumb.po");
        if (!coverFile.exists()) {
            // Cover image from first media
            MediaData media = getFirstMedia();
            Uri mediaUri = Uri.parse(media.getMediaUri());
            int size = StorageUtils.dpToPx(App.application, 80);
            RequestCreator request = PicassoRequests.load(App.application, mediaUri, media.getMimeType());
            request.resize(size, size);
            request.centerCrop();
            // Loads synchronously; an IOException from Picasso propagates to the caller and is
            // reported through the task's error.
            Bitmap result = request.get();
            if (result != null) {
                BitmapFiles.saveBitmap(new File(projectDir, "vid_thumb.po"), result,
                        Bitmap.CompressFormat.JPEG, 90, App.application, false);
            }
        }

        return null;
    }

    /**
     * @return File to store the video project as JSON
     */
    public final File getProjectFile() {
        return new File(projectDir, "vid_draft.txt");
    }


    public interface ChangeListener {
        void onProjectChanged(EditorTool tool, MediaData mediaData);
    }
}
