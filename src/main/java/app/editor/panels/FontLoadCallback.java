package app.editor.panels;

import android.view.View;

import com.velvavo.transcoder.App;

import d.e.b.c.k.d_2;
import d.e.b.c.k.i_2;
import app.editor.overlay.OverlayManager;

import java.io.File;
import java.util.List;

public class FontLoadCallback implements d_2<List<File>> {
    public final SearchFontFragment fragment;

    public FontLoadCallback(SearchFontFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The loading view is hidden on every outcome.
     */
    @Override
    public void a(i_2<List<File>> task) {
        fragment.loadingView.setVisibility(View.GONE);
        // Success needs both no error and a non-null file list.
        if (task.a() == null && task.b() != null) {
            SearchFontFragment.updateFontList(fragment, task.b());
            return;
        }
        // On failure the list switches to its empty state only when an error handler is installed;
        // otherwise it is left as is.
        if (OverlayManager.errorHandler != null) {
            ((App.Callback) OverlayManager.errorHandler).report(task.a());
            SearchFontFragment.updateFontList(fragment, null);
        }
    }
}
