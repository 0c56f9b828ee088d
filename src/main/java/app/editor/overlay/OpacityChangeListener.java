/*
 * Seek bar callback that sets the active layer's opacity from the progress value, redraws the
 * layer and shows the value as a percentage; it does nothing when no layer is active.
 */
package app.editor.overlay;

import android.widget.TextView;

import app.editor.ProjectEditor;
import app.overlay.EditorSeekBarAdapter;
import app.overlay.text.BitmapLayer;

public class OpacityChangeListener extends EditorSeekBarAdapter {

   public final ToolPanelController owner;
   public final TextView valueText;

   public OpacityChangeListener(ToolPanelController owner, TextView valueText){

      this.owner = owner;
      this.valueText = valueText;
   }
   @Override
   public void onProgressChanged(int seekBarProgress, int progress2){
      ProjectEditor editor = (ProjectEditor) this.owner.host;
      BitmapLayer mainEditLayer = editor.editorModel.getActiveMedia();
      if(mainEditLayer == null) return;
      // Only the second progress argument is used.
      mainEditLayer.imageStyle.opacity = progress2;
      // With integer division, opacity 128 shows 128 * 100 / 255 = 50 %.
      mainEditLayer.invalidate();
      // Alpha runs from 0 to 255; shown as a percentage
      this.valueText.setText(String.valueOf(mainEditLayer.imageStyle.opacity * 100 / 255) + " %");
   }
}
