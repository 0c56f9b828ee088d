package app;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class AudioLayoutManager extends LinearLayoutManager {
    public final AudioChooserDialog _dialog;

    public AudioLayoutManager(AudioChooserDialog dialog, Context context) {
        super(VERTICAL, false);
        _dialog = dialog;
    }

    @Override
    public boolean b() {
        // Scrolling stays off with one item or fewer, or while the adapter has scrolling locked.
        return _dialog.adapter.a() > 1 && !_dialog.adapter.scrollLocked && super.b();
    }
}
