package app.editor.background;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

import common.ValueHolder;

import app.editor.IndexedValueListener;
import app.ui.recycler.SelectableListAdapter;

/**
 * Reports the reordered list at most once per drag, and only while the shared flag is true.
 */
public abstract class ItemDragCallback extends ItemTouchHelper.SimpleCallback {

    public final ValueHolder flags;
    public final IndexedValueListener callback;

    public ItemDragCallback(MediaEditorState state, int dragDirs, int swipeDirs, ValueHolder flags, IndexedValueListener callback) {
        super(dragDirs, swipeDirs);
        this.flags = flags;
        this.callback = callback;
    }

    /**
     * Runs after super.clearView so the listener sees the final order. The flag is cleared, so a later
     * drag that moves nothing reports nothing.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        //notify if change happened
        if ((Boolean) flags.value) {
            SelectableListAdapter adapter = (SelectableListAdapter) recyclerView.getAdapter();
            callback.onValueChanged(adapter.items, adapter.getLastSelectedPosition());
            flags.value = false;
        }
    }

}
