/*
 * Links overlay selection and panel state in the editor activity to its timeline. It highlights
 * the selected overlay's row, shows or hides the bottom timeline container, and schedules hiding
 * of the guide.
 */
package app.editor;

import android.view.View;

import com.velvavo.videoeditor.EditorActivity;

import app.editor.overlay.OverlayManager;
import app.overlay.text.Sticker;

public class EditorOverlayController implements OverlayManager.ManagerCallback {

    public boolean pinned;

    public final EditorActivity activity;

    public EditorOverlayController(EditorActivity activity) {
        this.activity = activity;
    }

    public void updateValue(int value, int total, boolean containsTime) {
        // Passed on together with the editor model's active overlay.
        activity.frameListAdapterHolder.updateScrollArea(value, total, containsTime, activity.timelineHost.editorModel.activeOverlay);
    }

    @Override
    public void onSelectionChanged(Sticker oldSelected, Sticker newSelected) {
        activity.frameListAdapterHolder.setHighlighted(newSelected, true);
        activity.frameListAdapterHolder.setHighlighted(oldSelected, false);
        activity.frameListAdapterHolder.ensureVisibleCorrectRow(newSelected);

        // A new selection that differs from the activity's selected overlay clears it and resets
        // selectedTime to -1.
        if (activity.selectedOverlay != newSelected) {
            activity.selectedOverlay = null;
            activity.timelineController.selectedTime = -1L;
        }
    }

    public void setPanelActive(boolean active) {
        // While pinned, panel activity leaves the bar alone; setPinned(true) has already hidden
        // it.
        if (!pinned) {
            setBottomBarVisible(!active);
        }
        OverlayTimeline holder = activity.frameListAdapterHolder;
        boolean idle = !active;
        // a visible guide is hidden a while after the panel goes idle
        if (holder.rippleGuide.getVisibility() == View.VISIBLE) {
            if (!idle) {
                // removeCallbacksAndMessages(null) clears every pending task on hintHandler,
                // including earlier hide requests.
                holder.hintHandler.removeCallbacksAndMessages(null);
            } else {
                holder.hintHandler.postDelayed(() -> holder.hideGuide(), 4000L);
            }
        }
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
        setBottomBarVisible(!pinned);
    }

    public final void setBottomBarVisible(boolean visible) {
        activity.timelineContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
