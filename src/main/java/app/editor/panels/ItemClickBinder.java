/*
 * Handles taps in a text tool's color list for one text overlay. A tap on a color applies it. A
 * repeat tap on an already selected, nonzero color opens a color family panel over the editor
 * instead, and picks from that panel pass false where the direct tap passes true. A gradient tap
 * applies the gradient at the overlay's current angle, shows the second circle and the seek bar,
 * and fills the two preview circles with the gradient's start and end colors.
 */
package app.editor.panels;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.solsavex.addtext.ui.EditorSeekBar;
import com.solsavex.common.CircleView;

import app.colorpicker.Gradient;
import app.editor.ProjectEditor;
import app.editor.overlay.EditorHost;
import app.overlay.text.TextOverlay;

public class ItemClickBinder
  implements TextToolsPanel.ItemSelectListener
{
  public final TextToolsPanel owner;
  public final ColorListAdapter panel;
  public final View root;
  public final CircleView primaryCircle;
  public final CircleView secondaryCircle;
  public final EditorSeekBar seekBar;
  public final ImageView thumb;
  
  public ItemClickBinder(TextToolsPanel paramTextToolsPanel, ColorListAdapter paramColorListAdapter, View paramView, CircleView paramCircleView1, CircleView paramCircleView2, EditorSeekBar paramEditorSeekBar, ImageView paramImageView)
  {
    owner = paramTextToolsPanel;
    panel = paramColorListAdapter;
    root = paramView;
    primaryCircle = paramCircleView1;
    secondaryCircle = paramCircleView2;
    seekBar = paramEditorSeekBar;
    thumb = paramImageView;
  }
  
  @Override
  public void onItemSelected(TextOverlay paramTextOverlay, int paramInt)
  {
    if (panel.isColorAt(paramInt))
    {
      // A second tap on a selected color opens its color family panel.
      if ((panel.selectedPositions.get(paramInt, false)) && (panel.getColorAt(paramInt).intValue() != 0))
      {
        EditorHost localEditorHost = owner.host;
        int i = panel.getColorAt(paramInt);
        Context localContext = root.getContext();
        CircleView localCircleView1 = primaryCircle;
        CircleView localCircleView2 = secondaryCircle;
        // The family panel's listener reuses the overlay and circles captured here, so its picks
        // keep updating this overlay and its previews.
        View localView = ColorPanels.createColorPanel(i, localContext, paramAnonymousInt -> owner.applyColor(paramTextOverlay, paramAnonymousInt, false, localCircleView1, localCircleView2));
        ((ProjectEditor)localEditorHost).overlayParent.addAnimatedView(localView, true);
        return;
      }
      owner.applyColor(paramTextOverlay, panel.getColorAt(paramInt).intValue(), true, primaryCircle, secondaryCircle);
      return;
    }
    paramTextOverlay.ensureOpaque();
    Gradient localGradient = panel.getGradientAt(paramInt);
    // The preset's own angle is saved, replaced by the overlay's gradientDegree while setGradient
    // runs, then restored. For example, a preset at 90 applied to an overlay at 45 is set with
    // angle 45 and still reads 90 in the list.
    int j = localGradient.angle;
    localGradient.angle = paramTextOverlay.state.gradientDegree;
    paramTextOverlay.setGradient(localGradient);
    localGradient.angle = j;
    // The first gradient shows the second circle and the seek bar. This runs only while the circle
    // is GONE.
    if (secondaryCircle.getVisibility() == View.GONE)
    {
      secondaryCircle.setVisibility(View.VISIBLE);
      seekBar.setVisibility(View.VISIBLE);
      thumb.setSelected(true);
    }
    CircleView localCircleView = primaryCircle;
    localCircleView.setFillColor(localGradient.startColor);
    localCircleView.invalidate();
    localCircleView = secondaryCircle;
    localCircleView.setFillColor(localGradient.endColor);
    localCircleView.invalidate();
  }
}
