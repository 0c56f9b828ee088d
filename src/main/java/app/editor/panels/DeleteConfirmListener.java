package app.editor.panels;

import android.content.Context;

import app.editor.ProjectEditor;
import app.core.AppResources;
import d.l.a.k.m.font.FontItem;
import d.l.a.k.m.font.FontListAdapter;
import d.l.a.k.m.font.FontUtils;
import d.e.b.d.x.b_2;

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
        // Nothing is shown unless delete is true.
        if (delete) {
            b_2 alertDialog = new b_2(context, 0);
            alertDialog.b(AppResources.StringIds.gen_warning);
            String message = context.getString(AppResources.StringIds.gen_are_you_sure_delete) + " " + font.getFileName();
            alertDialog.a.h = message;
            alertDialog.setPositiveButton_2(AppResources.StringIds.gen_yes, (dialog, which) -> {
                // The font is removed from the adapter and then from storage, only when the user
                // confirms.
                adapter.removeItem(font);
                // owner.host must be a ProjectEditor, or this cast throws.
                ProjectEditor activity = (ProjectEditor) owner.host;
                FontUtils.removeFont(font, activity.editorModel.fontContext);
            }).setNegativeButton_2(AppResources.StringIds.gen_no, null).a();
        }
    }
}
