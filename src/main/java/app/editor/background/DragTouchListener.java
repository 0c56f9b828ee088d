package app.editor.background;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import b.s.e.o;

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
        if (touchHelper.isSelected(holder.c())
                && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            //start drag
            o helper = touchHelper.touchHelper;
            RecyclerView.d0 viewHolder = holder;
            //only if drag movement is allowed and the holder belongs to the helper's RecyclerView
            if ((helper.m.b(helper.r, viewHolder) & 0xff0000) != 0
                    && viewHolder.a.getParent() == helper.r) {
                // Recycles the old tracker before replacing it. Otherwise it is never returned to
                // the pool.
                VelocityTracker tracker = helper.t_2;
                if (tracker != null) {
                    tracker.recycle();
                }

                helper.t_2 = VelocityTracker.obtain();
                helper.i = 0.0F;
                helper.h = 0.0F;
                helper.c(viewHolder, 2);
            }
            // Returns false so the event is not consumed and the click listener still selects the
            // item.
            return false;
        }
        return false;
    }
}
