/*
 * Holds the tools panel and the top panel looked up from the editor activity, along with a map
 * from tool to view, and removes tool views from the tools panel.
 */
package app.editor.background;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.velvavo.videoeditor.R;

import app.editor.EditorTool;

import java.util.HashMap;

public class PanelViews {
   public final FrameLayout toolsPanel;
   public final View topPanel;
   public HashMap<EditorTool, View> panelViews = new HashMap<>();

   public PanelViews(Activity editorActivity) {
      toolsPanel = (FrameLayout) editorActivity.findViewById(R.id.tools_panel);
      topPanel = editorActivity.findViewById(R.id.top_panel_container);
   }

   public final void removeToolView(int resId) {
      toolsPanel.removeView(toolsPanel.findViewById(resId));
   }

   /**
    * The runnable runs right after the view is removed, on the calling thread.
    */
   public void removeThenRun(View v, Runnable runnable) {
      toolsPanel.removeView(v);
      runnable.run();
   }
}
