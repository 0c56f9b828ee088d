/*
 * Applies a mask bitmap from the mask editor to the page's current sticker, then redraws the
 * editor view. A null bitmap removes the sticker's mask and deletes the mask's backing file if it
 * has one. A non-null bitmap first gets a file-backed mask created in the project directory if the
 * sticker has none, then has the mask's shader rebuilt only when needed. Both paths cast the
 * editor host to ProjectEditor, so the host must be one.
 */
package app.brush;

import android.graphics.Bitmap;

import app.galtatec.FileBackedBitmap;
import app.ui.animation.BitmapMask;
import app.editor.overlay.DraftFiles;
import app.editor.overlay.EditorHost;
import app.crop.overlay.MaskEditorState;
import app.editor.ProjectEditor;
import app.overlay.text.Sticker;

import java.io.File;

public class MaskUpdater implements MaskEditorState.PreviewHost {
    public final BrushEditorFragment state;
    public final EditorHost editor;

    public MaskUpdater(BrushEditorFragment brushEditorState, EditorHost editor) {
        this.state = brushEditorState;
        this.editor = editor;
    }

    /**
     * Returns without redrawing when no sticker is set on the state, because there is nothing to
     * attach the mask to.
     */
    public void onMaskChanged(Bitmap mask) {
        String message = "Got the Mask " + mask;

        Sticker layer = state.page;
        if (layer == null) {
            return;
        } else {
            String workDir = ((ProjectEditor) editor).editorModel.projectDir;
            if (mask == null) {
                BitmapMask prevMask = layer.mask;

                // delete previous mask, if any
                if (prevMask != null) {
                    // The file is deleted only when the source reports one, but the mask field is
                    // cleared in either case.
                    if (prevMask.source.hasFile()) {
                        new File(layer.mask.source.path).delete();
                    }
                    layer.mask = null;
                }
            }
            else {
                if (layer.mask == null) {
                    // The new mask only names its backing path under the project directory here;
                    // the bitmap itself is attached further down.
                    FileBackedBitmap pathBitmap = FileBackedBitmap.fromPath(DraftFiles.mediaBackupPath(workDir));
                    layer.mask = new BitmapMask(pathBitmap);
                }

                // rebuild the shader only when the mask bitmap changed
                BitmapMask layerMask = layer.mask;
                layerMask.loading.set(true);
                // A mask with no shader yet always gets one, so the first bitmap is never skipped
                // by the comparison below.
                if (layerMask.shader == null) {
                    layerMask.buildShader(mask);
                }
                else {
                    FileBackedBitmap fBitmap = layerMask.source;
                    // The source is loaded before comparing so the check is made against its
                    // current bitmap; the same bitmap reference skips the costly shader rebuild.
                    fBitmap.ensureLoaded();
                    if (fBitmap.bitmap != mask) {
                        layerMask.buildShader(mask);
                    }
                }
                // The bitmap is stored after the shader step so the next call compares against
                // this mask.
                layerMask.source.bitmap = mask;
            }

            ((ProjectEditor) editor).editorView.invalidate();
        }
    }
}
