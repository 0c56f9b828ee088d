package app.editor.background;

import android.view.View;

/**
 * The editor screen as the tool panels see it (EditorActivity.EditorPanelHost implements it):
 * finds the editor's views by id.
 */
public interface PanelHost {
    View findView(int id);
}
