/*
 * Asks the user to confirm a font deletion and, on yes, removes the font from the list and from
 * the editor's overlays. Nothing happens when the delete flag is false.
 */
package app.editor.panels;

import android.content.Context;

import app.editor.ProjectEditor;
import com.velvavo.videoeditor.R;
import app.font.FontItem;
import app.font.FontListAdapter;
import app.font.FontUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Listener to show a confirmation dialog then delete the font and remove it from the adapter
 */
public class DeleteConfirmListener implements FontListAdapter.FontActionListener {

    public final TextToolsPanel owner;
    public final FontListAdapter adapterCallback;

    public DeleteConfirmListener(TextToolsPanel owner, FontListAdapter callback) {
        this.owner = owner;
        this.adapterCallback = callback;
    }

    @Override
    public void showDeleteDialog(Context context, FontItem font, FontListAdapter adapter, Boolean delete) {
        if (delete) {
            // A theme of 0 makes the builder use the context's default dialog theme.
            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(context, 0);
            alertDialog.setTitle(R.string.gen_warning);
            String message = context.getString(R.string.gen_are_you_sure_delete) + " " + font.getFileName();
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(R.string.gen_yes, (dialog, which) -> {
                // The font is removed from the adapter passed into this call, not from
                // adapterCallback, and then from the overlays of the ProjectEditor behind
                // owner.host.
                adapter.removeItem(font);
                ProjectEditor activity = (ProjectEditor) owner.host;
                FontUtils.removeFont(font, activity.editorModel.overlays);
            }).setNegativeButton(R.string.gen_no, null).show();
        }
    }
}
