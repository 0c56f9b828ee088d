/*
 * Runs once when the watched view leaves the window and restores the outer font panel's list. If
 * the shared checked flag is set, the list is reloaded from the current category filter with
 * matching stars and sample text. The list then scrolls to the remembered selection or the
 * captured first visible position, and falls back to STANDARD fonts if it ends up empty.
 * checkedFlags and positions are one-element arrays, so other code can change their values after
 * construction.
 */
package app.editor.panels;

import android.view.View;

import app.fontpicker.FontCategory;

public class DetachRestoreListener extends ViewAttachListener {

	public final AnimCache panel;
	public final Marker holder;
	public final boolean[] checkedFlags;
	public final int[] positions;
	public final View view;

	public DetachRestoreListener(AnimCache panel, Marker holder, boolean[] checkedFlags,
	                      int[] positions, View view) {

		this.panel = panel;
		this.holder = holder;
		this.checkedFlags = checkedFlags;
		this.positions = positions;
		this.view = view;
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		boolean checked = checkedFlags[0];
		int itemCountCaptured = positions[0];

		// The selected position is read before the list is reloaded below.
		int scrollToPosition = panel.adapter.getSelectedPosition();
		// holder must be a FontApplyCallback, or this cast throws.
		FontPanelClickListener outer = ((FontApplyCallback) holder).outer;

		if (checked) {
			// Stars are hidden only for the FAVORITES and PREMIUM sort types.
			outer.adapter.hideStars = outer.owner.fontCategories.sortType == FontCategory.FAVORITES ||
													  outer.owner.fontCategories.sortType == FontCategory.PREMIUM;
			outer.adapter.clearSelection();
			outer.adapter.setItems(outer.owner.fontCategories.getFilteredFonts());
			// A set filter type supplies the sample text. Otherwise the sort type does.
			if (outer.owner.fontCategories.filterType != null) {
				outer.adapter.sampleText = outer.owner.fontCategories.filterType.sampleText;
			} else {
				outer.adapter.sampleText = outer.owner.fontCategories.sortType.sampleText;
			}
		}

		int lastSelectedPosition = scrollToPosition;
		// A selection outside the list does not count. For example, selection 7 with 5 items, or
		// -1, falls through to the captured position, which is also checked against the bounds.
		if (lastSelectedPosition >= 0 && lastSelectedPosition < outer.adapter.getItemCount()) {
			outer.recyclerView.scrollToPosition(lastSelectedPosition);
			outer.adapter.select(lastSelectedPosition, true);
		} else if (itemCountCaptured >= 0 && itemCountCaptured < outer.adapter.getItemCount()) {
			outer.recyclerView.scrollToPosition(itemCountCaptured);
		}

		// Fall back to the standard category when nothing is left to show
		if (outer.adapter.isEmpty()) {
			outer.owner.fontCategories.setSortType(FontCategory.STANDARD);
			outer.adapter.setItems(outer.owner.fontCategories.getFilteredFonts());
		}
		// The panel's adapter reference is dropped and the listener unregisters itself, so this
		// restore happens only once.
		panel.adapter = null;
		view.removeOnAttachStateChangeListener(this);
	}
}
