package app;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class AudioLayoutManager extends LinearLayoutManager {
    public final AudioChooserDialog _dialog;

    public AudioLayoutManager(AudioChooserDialog dialog, Context context) {
        super(context, VERTICAL, false);
        _dialog = dialog;
    }

    @Override
    public boolean canScrollVertically() {
        // Scrolling stays off with one item or fewer, or while a trim range is being dragged.
        return _dialog.adapter.getItemCount() > 1 && !_dialog.adapter.isDragging && super.canScrollVertically();
    }
}
