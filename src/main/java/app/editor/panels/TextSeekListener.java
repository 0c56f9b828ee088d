/*
 * For each seek-bar change, applies the progress as stroke width across the whole text of the
 * active overlay. It also shows the number, unselects the icon and clears the owner's
 * backgroundCleared flag. Nothing happens when no text overlay is active.
 */
package app.editor.panels;

import android.widget.ImageView;
import android.widget.TextView;

import app.editor.ProjectEditor;
import app.overlay.EditorSeekBarAdapter;
import app.overlay.text.TextOverlay;

public class TextSeekListener extends EditorSeekBarAdapter {
	public final TextToolsPanel owner;
	public final TextView valueText;
	public final ImageView icon;

	public TextSeekListener(TextToolsPanel owner, TextView valueText, ImageView icon) {
		this.owner = owner;
		this.valueText = valueText;
		this.icon = icon;
	}

	@Override
	public void onProgressChanged(int delta, int progress) {
		TextOverlay target = ((ProjectEditor) owner.host).editorModel.getActiveTextOverlay();
		if (target != null) {
			owner.backgroundCleared = false;
			// Progress 5 on "Hello" sets width 5 over the range 0 to 5.
			target.setStrokeWidthRange(progress, 0, target.text.length());
			valueText.setText(String.valueOf(progress));
			icon.setSelected(false);
		}
	}
}
