/*
 * Reacts to a colour selection for a text overlay's stroke. On selection it records the overlay in
 * an OverlayChangeAction pushed to the editor's session manager, then puts the picked value at the
 * top of the colour list and scrolls there. On adjustment it restyles the stroke across the whole
 * text.
 */
package app.editor.panels;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsavex.addtext.ui.EditorSeekBar;

import app.editor.ProjectEditor;
import app.history.OverlayChangeAction;
import app.overlay.text.TextOverlay;
import app.ui.colorpicker.ExtendedSelectionListener;

public class ColorSeekListener implements ExtendedSelectionListener {
	public final TextToolsPanel owner;
	public final TextOverlay target;
	public final EditorSeekBar seekBar;
	public final ImageView icon;
	public final OverlayChangeAction selector;
	public final ColorListAdapter colorList;
	public final RecyclerView recycler;

	public ColorSeekListener(TextToolsPanel owner, TextOverlay target, EditorSeekBar seekBar, ImageView icon,
	                  OverlayChangeAction selector,
	                  ColorListAdapter colorList,
	                  RecyclerView recycler) {

		this.owner = owner;
		this.target = target;
		this.seekBar = seekBar;
		this.icon = icon;
		this.selector = selector;
		this.colorList = colorList;
		this.recycler = recycler;
	}

	@Override
	public void onItemSelected(int position) {
		// The icon is unselected before the change is recorded, so the icon no longer shows as
		// chosen once a colour is picked.
		icon.setSelected(false);
		selector.setNewOverlay(target);
		((ProjectEditor) owner.host).sessionManager.push(selector);

		colorList.select(0, false);
		// The new value goes in at index 0, so every existing entry moves down one place.
		// Scrolling to 0 makes it visible.
		colorList.items.add(0, position);
		colorList.notifyItemInserted(0);
		recycler.scrollToPosition(0);
	}


	@Override
	public void onItemAdjusted(int position) {
		// The adjusted value and the seek bar's current progress apply from index 0 to the text
		// length. For "Hello" that covers 0 to 5.
		target.setStrokeRange(position, seekBar.getProgress(), 0, target.text.length());
	}
}
