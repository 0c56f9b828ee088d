/*
 * Shows a yes/no warning and, on yes, removes the adapter's last selected item from the shared
 * MediaEditorState. Its duration override is dropped, the item leaves the adapter's list, the
 * listener gets the new list with index -1, and the item before it is selected. The dialog field
 * lets only one warning be open at a time, and the dismiss listener reopens that guard.
 */
package app.editor.background;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velvavo.videoeditor.R;

import app.editor.IndexedValueListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.ui.recycler.BaseListAdapter;
import app.ui.recycler.SelectableListAdapter;

public class DeleteClickListener implements View.OnClickListener {

    public final MediaEditorState state;
    public final Context context;
    public final IndexedValueListener callback;
    /**
     * Non-null while the warning is showing. It is set from show() and reset to null on dismiss.
     */
    public AlertDialog dialog;

    public DeleteClickListener(MediaEditorState state, Context context, IndexedValueListener callback) {
        this.state = state;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        if (dialog != null) {
            return;
        }
        //remove currently selected item
        int adapterPosition = state.adapter.getLastSelectedPosition();
        // Nothing happens with no selection or when one item is left, so a click here never
        // empties the list.
        if (adapterPosition < 0 || state.adapter.getItemCount() <= 1) {
            return;
        }
        //warning dialog
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, 0);
        builder.setTitle(R.string.gen_warning);
        builder.setMessage(R.string.gen_are_you_sure_delete);
        MaterialAlertDialogBuilder confirmBuilder = builder.setPositiveButton(R.string.gen_yes, (dialog, which) -> {
            // The duration key is looked up through getItem before the item is removed from items,
            // because afterwards that position holds a different item.
            BaseListAdapter adapter = state.adapter;
            if (adapter == null) {
                return;
            }
            //remove from listener
            state.durations.remove(adapter.getItem(adapterPosition));

            SelectableListAdapter listAdapter = state.adapter;
            //lets immediately remove it from adapter
            listAdapter.items.remove(adapterPosition);
            listAdapter.notifyItemRangeRemoved(adapterPosition, 1);
            listAdapter.clearSelection();
            //update adapter and call listener
            callback.onValueChanged(state.adapter.items, -1);
            // Selects the item before the removed one, or position 0 if the first was removed. For
            // example, removing position 3 selects 2.
            state.adapter.select(Math.max(0, adapterPosition - 1), true);
        });
        // Dismiss fires after yes, no or cancel alike, so a later click can always open a new
        // warning.
        DialogInterface.OnDismissListener dismissListener = di -> dialog = null;
        confirmBuilder.setOnDismissListener(dismissListener);
        dialog = confirmBuilder.setNegativeButton(R.string.gen_no, null).show();
    }
}
