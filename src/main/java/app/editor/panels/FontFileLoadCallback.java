package app.editor.panels;

import android.graphics.Typeface;
import android.util.Pair;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.editor.overlay.OverlayManager;

import java.io.File;

public class FontFileLoadCallback implements OnCompleteListener<Pair<File, Typeface>> {
    public final SearchFontFragment fragment;

    public FontFileLoadCallback(SearchFontFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Adds the font only when getException() is null and getResult() is not; otherwise the exception goes to the error handler,
     * if one is set.
     */
    @Override
    public void onComplete(Task<Pair<File, Typeface>> task) {
        if (task.getException() == null && task.getResult() != null) {
            this.fragment.adapter.addItem(task.getResult());
        } else if (OverlayManager.errorHandler != null) {
            OverlayManager.errorHandler.onError(task.getException());
        }
    }
}
