/*
 * Shows the top panel container holding a single top_panel view, which is inflated on the first
 * show and reused after that; viewCache is not touched here.
 */
package app.editor.background;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.velvavo.videoeditor.R;

import app.editor.EditorTool;

import java.util.HashMap;

public class TopPanelController {
    public final FrameLayout container;
    public HashMap<EditorTool, View> viewCache = new HashMap<>();
    public View panelView;

    public TopPanelController(Activity activity) {
        container = activity.findViewById(R.id.top_panel_container);
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
        // Clearing the container detaches the cached panelView first, because adding a view that
        // still has a parent throws.
        container.removeAllViews();
        if(panelView == null) {
            panelView = LayoutInflater.from(container.getContext()).inflate(R.layout.top_panel, container, false);
        }
        container.addView(panelView);
    }
}
