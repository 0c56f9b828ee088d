/*
 * Manages the text overlay layer of a project: it sets up Gson, the history and the overlay model,
 * loads the saved draft from the project folder and writes it back. Overlays are stored as a JSON
 * array of ElementStyle in txt_draft.txt, and the background view size is stored as bg_width and
 * bg_height in txt_draft_properties.txt. loadDraft and saveProjectToDisk both hold
 * editorModel.lock, so a background save and a load cannot interleave. saveAsync runs the save on
 * BackgroundExecutors.executor and routes any failure to logTaskError.
 */
package app.editor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import app.core.CacheManager;
import app.editor.background.BackgroundExecutors;
import app.editor.overlay.DeferredTextCall;
import app.editor.overlay.DraftFiles;
import app.editor.overlay.EditorHost;
import app.editor.overlay.EditorUtils;
import app.editor.overlay.FileDeleteTask;
import app.editor.overlay.OverlayManager;
import app.font.GoogleFontsManager;
import app.history.HistoryManager;
import app.bravatra.MatrixAdapter;
import app.overlay.text.ElementStyle;
import app.overlay.text.Sticker;
import app.storage.StoragePaths;
import app.util.ObjectUtils;

import com.velvavo.videoeditor.OverlayParentView;
import com.velvavo.videoeditor.R;
import com.solsavex.addtext.ui.editor.EditorView;
import com.solsavex.addtext.ui.editor.project.OverlayProjDataDeserializer;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

public class ProjectEditor implements EditorHost {

    /**
     * Used as a bolts continuation. It records the task's error with Crashlytics when there is one
     * and returns null, so the chained task ends without a result.
     */
    public static Object logTaskError(bolts.Task task) {
        if (task.getError() != null) {
            FirebaseCrashlytics.getInstance().recordException(task.getError());
        }
        return null;
    }

    /**
     * Entries for which createFromData returns null are dropped, so the result can be shorter than the
     * input. fontFolderName is the project directory name.
     */
    public static ArrayList<Sticker> toOverlayItems(ArrayList<ElementStyle> items, String fontFolderName) {
        ArrayList<Sticker> ret = new ArrayList<>(items.size());
        for (ElementStyle data : items) {
            Sticker OverlayItem = Sticker.createFromData(data, fontFolderName);
            if (OverlayItem != null) {
                ret.add(OverlayItem);
            }
        }
        return ret;
    }
    public EditorView editorView;
    public OverlayParentView overlayParent;
    public AppCompatActivity activity;

    public OverlayToolPanel stateHolder;
    public Gson gson;
    public File projectDir;

    public String projectName;

    /**
     * The overlay model whose lock guards every draft read and write in this class.
     */
    public OverlayManager editorModel;

    public HistoryManager sessionManager;

    /**
     * saveAsync runs this on the caller's thread before the background save starts, not after the
     * save finishes.
     */
    public Runnable onSaveDone;

    public ProjectEditor(AppCompatActivity activity, Bundle savedInstanceState, File projectDir, Runnable onSaveDone) {
        // Schedules the one-time default style task unless its preference flag is set.
        SharedPreferences prefs = CacheManager.getAddTextPrefs();
        if (!prefs.getBoolean("_n_default_textstyles_created_key", false)) {
            // With internal storage, an empty listing of the system folder schedules
            // DeferredTextCall with the flag key. Its failures are reported through
            // OverlayManager.reportError on the main thread.
            if (!OverlayManager.useExternalDir) {
                File dir = EditorUtils.getSystemDir();
                String[] list = dir.list();
                if (ObjectUtils.isEmpty(list)) {
                    Task task = Tasks.call(BackgroundExecutors.executor, new DeferredTextCall("_n_default_textstyles_created_key"));
                    OnFailureListener onFailure = OverlayManager::reportError;
                    task.addOnFailureListener(TaskExecutors.MAIN_THREAD, onFailure);
                }
            } else {
                // external dir
                File externalSystemDir = StoragePaths.getExternalFile(".system3/");
                // With external storage, a non-empty .system3 folder is handed to FileDeleteTask.
                // A missing or empty one is only reported, together with its path, whether it
                // exists and the storage state.
                if (externalSystemDir != null && !ObjectUtils.isEmpty(externalSystemDir.list())) {
                    Task task = Tasks.call(BackgroundExecutors.executor, new FileDeleteTask(externalSystemDir));
                    OnFailureListener onFailure = OverlayManager::reportError;
                    task.addOnFailureListener(TaskExecutors.MAIN_THREAD, onFailure);
                } else {
                    OverlayManager.reportError(new IllegalStateException(OverlayManager.TAG + " External Dir problem. Dir: " + (externalSystemDir != null ? externalSystemDir.getAbsolutePath() : null) + ", Exists: " + (externalSystemDir != null && externalSystemDir.exists()) + ", State: " + (externalSystemDir != null ? Environment.getExternalStorageState(externalSystemDir) : Environment.getExternalStorageState())));
                }
            }
        }

        this.onSaveDone = onSaveDone;

        this.projectDir = projectDir;
        this.projectName = projectDir.getName();

        // Complex map key serialization writes maps with non-string keys as arrays of key-value
        // pairs instead of converting keys with toString.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.enableComplexMapKeySerialization();
        gsonBuilder.registerTypeAdapter(Matrix.class, new MatrixAdapter());
        gsonBuilder.registerTypeAdapter(ElementStyle.class, new OverlayProjDataDeserializer());
        gson = gsonBuilder.create();

        this.activity = activity;
        this.editorView = (EditorView) activity.findViewById(R.id.video_editor_view);
        // The history and overlay model are restored from savedInstanceState before the view
        // receives the model. OverlayToolPanel is created last, with this editor already holding
        // both.
        sessionManager = new HistoryManager(this, savedInstanceState);
        editorModel = new OverlayManager(this, savedInstanceState);
        editorView.setEditorState(editorModel);
        stateHolder = new OverlayToolPanel(this);

        GoogleFontsManager.fetchFontListAsync();

        // The draft is read from disk only when there is no saved state or the restored model has
        // no overlays, and only if the project folder exists. Otherwise the restored overlays are
        // kept.
        if ((savedInstanceState == null || editorModel.overlays.size() == 0) && projectDir.exists()) {
            loadDraft();
        }

        // Runs after the optional draft load, on whichever overlay list resulted.
        editorModel.updateLayerType();
        editorModel.projectDir = projectDir.getName();

        this.overlayParent = (OverlayParentView) this.findView(R.id.view_overlays_parent);
    }

    public <T extends View> T findView(int id) {
        return activity.findViewById(id);
    }

    public final void loadDraft() {
        // Holding editorModel.lock keeps saveProjectToDisk from rewriting the files while they are
        // read.
        synchronized (editorModel.lock) {
            File draft = new File(projectDir, "txt_draft.txt");
            // A missing draft returns before the properties file is read, so the view size is
            // restored only when a draft file exists.
            if (!draft.exists()) {
                return;
            }

            String gsonString = StorageUtils.readTextFile(draft);
            // Empty draft text skips parsing but still goes on to read the properties file.
            if (!TextUtils.isEmpty(gsonString)) {
                try {
                    // The TypeToken supplies the generic list type, so each element is read
                    // through the ElementStyle deserializer registered in the constructor.
                    ArrayList<ElementStyle> items = (ArrayList<ElementStyle>) gson.fromJson(gsonString, new com.google.gson.reflect.TypeToken<ArrayList<ElementStyle>>() {
                    }.getType());
                    // A null result leaves the model's overlays unchanged.
                    if (items != null) {
                        ArrayList<Sticker> overlays = toOverlayItems(items, projectDir.getName());
                        editorModel.setOverlays(overlays);
                    }
                } catch (JsonSyntaxException e) {
                    // Logs the draft's length and its last 10 characters. For a 500-character
                    // draft, that is "500 " followed by characters 490 to 499.
                    Analytics.logEventWithItemName("proj_err", gsonString.length() + " " + gsonString.substring(Math.max(0, gsonString.length() - 10)));
                    // When the parse message mentions fontInfo, the rethrown message lists each
                    // font path instead of the whole draft. For every fontInfo key, it takes up to
                    // 30 characters after the next filePath key and ends each with ">".
                    if (e.getMessage() != null && e.getMessage().contains("fontInfo")) {
                        // Report the font file paths found in the draft
                        int length = gsonString.length();
                        int fpos = gsonString.indexOf("fontInfo");
                        StringBuilder urls = new StringBuilder();
                        while (fpos >= 0 && fpos < length) {
                            int loc = gsonString.indexOf("filePath", fpos);
                            if (loc > 0 && loc < length) {
                                // Skips the 8 characters of "filePath" so the captured text starts
                                // just past the key name.
                                loc += 8;
                                String url = gsonString.substring(loc, Math.min(length, loc + 30));
                                urls.append(url);
                                urls.append(">");
                            }
                            // Searches again from one past the last match. The loop ends when
                            // indexOf returns -1.
                            fpos = gsonString.indexOf("fontInfo", fpos + 1);
                        }
                        RuntimeException ex = new JsonSyntaxException(urls.toString());
                        // Both rethrows keep the original stack trace, so the crash report points
                        // at the parse failure. Either exception propagates out of loadDraft to
                        // its caller.
                        ex.setStackTrace(e.getStackTrace());
                        throw ex;
                    }
                    // In this case the whole draft text is appended to the parser's message.
                    RuntimeException ex = new JsonSyntaxException(e.getMessage() + ": " + gsonString, e.getCause());
                    ex.setStackTrace(e.getStackTrace());
                    throw ex;
                }
            }

            File properties = new File(projectDir, "txt_draft_properties.txt");
            String propertiesStr = StorageUtils.readTextFile(properties);
            if (!TextUtils.isEmpty(propertiesStr)) {
                JsonParser parser = new JsonParser();
                // Parse errors in the properties text are not caught here and propagate like the
                // rethrown draft errors.
                JsonObject stateObj = parser.parse(propertiesStr).getAsJsonObject();

                // A missing or null size key reads as 0, and the size is applied only when both
                // values are positive. For example, bg_width 1080 with bg_height 0 sets nothing.
                int sourceWidth = stateObj.has("bg_width") && !stateObj.get("bg_width").isJsonNull() ? stateObj.get("bg_width").getAsInt() : 0;
                int sourceHeight = stateObj.has("bg_height") && !stateObj.get("bg_height").isJsonNull() ? stateObj.get("bg_height").getAsInt() : 0;
                if (sourceWidth > 0 && sourceHeight > 0) {
                    editorModel.cameraState.setViewSize((float) sourceWidth, (float) sourceHeight);
                }
            }
        }
    }

    public void applySize(int width, int height, boolean performSave) {
        // The resize, redraw and optional save run only when the view size differs.
        if (!editorModel.cameraState.hasViewSize(width, height)) {
            editorModel.resize(width, height);
            editorView.invalidate();
            if (performSave) {
                // Passes false, so a save triggered by a resize does not copy media or texture
                // files.
                saveAsync(false);
            }
        }
    }

    public void saveAsync(boolean copyFiles) {
        // A project with no overlays and no folder on disk is not saved, so an untouched project
        // leaves no folder behind.
        if (editorModel.overlays.isEmpty() && !projectDir.exists()) {
            return; // nothing to save
        }

        if (onSaveDone != null) {
            // Because onSaveDone runs before the background task is queued, it cannot rely on the
            // files being written yet.
            onSaveDone.run();
        }
        // Exceptions from saveProjectToDisk, including the rename failure, reach logTaskError, not
        // the caller.
        bolts.Task.call(() -> saveProjectToDisk(copyFiles), BackgroundExecutors.executor).continueWith(ProjectEditor::logTaskError);
    }

    /**
     * Performs blocking file writes while holding editorModel.lock; saveAsync calls it on
     * BackgroundExecutors.executor.
     */
    public final Void saveProjectToDisk(boolean copyFiles) {
        synchronized (editorModel.lock) {
            // Needed because saveAsync lets a save through when overlays exist but the project
            // folder does not yet.
            projectDir.mkdirs();
            File draft = new File(projectDir, "txt_draft.txt");
            File temp = new File(projectDir, "txt_draft_temp.txt");

            ArrayList<ElementStyle> items = new ArrayList<>(editorModel.overlays.size());
            if (copyFiles) {
                // Copy failures are recorded, and the save goes on with the overlays as they are.
                try {
                    DraftFiles.copyMediaFiles(editorModel.overlays, projectName, true);
                    DraftFiles.copyTextureFiles(editorModel.overlays, projectName, true);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
            for (Sticker OverlayItem : editorModel.overlays) {
                items.add(OverlayItem.toData());
            }
            // Serialize to a JSON tree, then write it out through a temp file
            com.google.gson.internal.bind.JsonTreeWriter treeWriter = new com.google.gson.internal.bind.JsonTreeWriter();
            gson.toJson(items, items.getClass(), treeWriter);
            final String draftStr = treeWriter.get().toString();
            // The draft goes to txt_draft_temp.txt first and is then renamed, so an exception
            // during the write leaves the previous txt_draft.txt untouched.
            StorageUtils.writeUtf8File(draftStr, temp);
            boolean success = temp.renameTo(draft);

            File propertiesFile = new File(projectDir, "txt_draft_properties.txt");

            JsonObject data = new JsonObject();
            // A null width or height is stored as JSON null, which loadDraft reads as 0 and
            // therefore does not apply.
            Float bgWidth = editorModel.cameraState.viewWidth;
            data.add("bg_width", bgWidth == null ? JsonNull.INSTANCE : new JsonPrimitive(bgWidth));
            Float bgHeight = editorModel.cameraState.viewHeight;
            data.add("bg_height", bgHeight == null ? JsonNull.INSTANCE : new JsonPrimitive(bgHeight));
            final String properties = data.toString();
            StorageUtils.writeUtf8File(properties, propertiesFile);

            // The rename result is checked only after the properties file has been written, so a
            // failed rename still leaves updated view sizes on disk.
            if (!success) {
                throw new RuntimeException("Project save: rename failed. Loc: " + draft + ", can write: " + draft.canWrite());
            }
            return null;
        }
    }
}
