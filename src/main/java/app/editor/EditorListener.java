/*
 * Relays overlay timeline events to the editor activity. An update redraws the preview and pushes
 * the layer order action onto the session history. A click either makes the tapped overlay active
 * with its editor, or, when no editor is requested, passes null to appendOverlay if an overlay is
 * active, and otherwise scrolls the frame list by the text tools panel's height.
 */
package app.editor;

import com.velvavo.videoeditor.EditorActivity;

import app.editor.panels.TextToolsPanel;
import app.history.LayerOrderAction;
import app.overlay.text.Sticker;

public class EditorListener implements OverlayTimeline.OverlayCallback {

    public final EditorActivity activity;

    public EditorListener(EditorActivity activity) {
        this.activity = activity;
    }

    public void onOverlayUpdated(Sticker editorCore, LayerOrderAction orderAction) {
        activity.previewView.invalidate();
        activity.timelineHost.sessionManager.push(orderAction);
    }

    public void onOverlayClicked(Sticker OverlayItem, boolean showEditor) {
        if (showEditor) {
            activity.timelineHost.editorModel.setActive(OverlayItem, true, false);
        } else {
            ProjectEditor p = activity.timelineHost;
            if (p.editorModel.activeOverlay != null) {
                p.editorModel.appendOverlay(null);
            } else {
                // The scroll distance is the text panel's recycler height plus its panel height,
                // and the list is scrolled from 0 to that value.
                int scrollHeight = 0;

                OverlayToolPanel controller = p.stateHolder;

                TextToolsPanel textToolPanel = controller.stylePanel;
                scrollHeight += textToolPanel.getRecyclerHeight();
                scrollHeight += textToolPanel.getPanelHeight();

                activity.frameListAdapterHolder.updateScrollArea(0, scrollHeight, true, null);
            }
        }
    }
}
