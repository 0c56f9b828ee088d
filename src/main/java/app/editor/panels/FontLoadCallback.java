/*
 * Handles the finished font file scan for SearchFontFragment: it hides the loading view, then
 * fills the list on success. On failure it reports the exception and shows the empty state only
 * when OverlayManager.errorHandler is set; otherwise the list is left unchanged.
 */
package app.editor.panels;

import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.editor.overlay.OverlayManager;

import java.io.File;
import java.util.List;

public class FontLoadCallback implements OnCompleteListener<List<File>> {
    public final SearchFontFragment fragment;

    public FontLoadCallback(SearchFontFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(Task<List<File>> task) {
        fragment.loadingView.setVisibility(View.GONE);
        if (task.getException() == null && task.getResult() != null) {
            SearchFontFragment.updateFontList(fragment, task.getResult());
            return;
        }
        if (OverlayManager.errorHandler != null) {
            OverlayManager.errorHandler.onError(task.getException());
            SearchFontFragment.updateFontList(fragment, null);
        }
    }
}
