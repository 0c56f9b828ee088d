package app.editor.background;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Starts a drag on touch-down, but only for the currently selected item. Other items keep plain
 * click selection.
 */
public class DragTouchListener implements View.OnTouchListener {
    public final MediaPreviewAdapter touchHelper;
    public final MediaEditorState.MediaViewHolder holder;

    public DragTouchListener(MediaPreviewAdapter touchHelper, MediaEditorState.MediaViewHolder holder) {
        this.touchHelper = touchHelper;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        //detect if its the selected view
        if (touchHelper.isSelected(holder.getAdapterPosition())
                && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            //start drag
            ItemTouchHelper helper = touchHelper.touchHelper;
            RecyclerView.ViewHolder viewHolder = holder;
            // startDrag drags only if drag movement is allowed and the holder belongs to the
            // helper's RecyclerView
            helper.startDrag(viewHolder);
            // Returns false so the event is not consumed and the click listener still selects the
            // item.
            return false;
        }
        return false;
    }
}
