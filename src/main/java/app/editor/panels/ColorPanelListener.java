/*
 * Connects a color picker to one text overlay. Adjusting a color changes the overlay live through
 * setTdDColor, while a final selection tints the picker button and pushes the prepared
 * OverlayChangeAction onto the editor's session history.
 */
package app.editor.panels;

import android.content.res.ColorStateList;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.velvavo.videoeditor.R;
import app.editor.ProjectEditor;
import app.history.OverlayChangeAction;
import app.overlay.text.TextOverlay;
import app.ui.colorpicker.ExtendedSelectionListener;

public class ColorPanelListener implements ExtendedSelectionListener {
    public final TextToolsPanel holder;
    public final TextOverlay colorModel;
    public final View pickerView;
    public final OverlayChangeAction tabs;

    public ColorPanelListener(TextToolsPanel holder, TextOverlay colorModel, View pickerView, OverlayChangeAction tabs) {
        this.holder = holder;
        this.colorModel = colorModel;
        this.pickerView = pickerView;
        this.tabs = tabs;
    }

    @Override
    public void onItemSelected(int color) {
        // update color picker color
        ViewCompat.setBackgroundTintList(pickerView.findViewById(R.id.color_picker), ColorStateList.valueOf(color));
        // setNewOverlay receives the overlay after any changes made through onItemAdjusted, and
        // only then is the action pushed.
        tabs.setNewOverlay(colorModel);
        ((ProjectEditor) holder.host).sessionManager.push(tabs);
    }

    @Override
    public void onItemAdjusted(int color) {
        // No history entry is made on adjustment; only onItemSelected pushes one.
        colorModel.setTdDColor(color);
    }
}
