/*
 * Watches the font list's scrolling. When scrolling stops it stores the first visible position in
 * the shared scrollPositions[0]. While scrolling it slides a header, for a custom selection, or a
 * footer, for the Google Fonts list, away on downward scrolls and back to 0 on upward scrolls.
 * lastDy keeps the previous scroll step, so each animation starts only when the direction changes.
 */
package app.editor.panels;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fontpicker.FontFilter;

public class PanelScrollListener extends RecyclerView.OnScrollListener {

	public final AnimCache panel;
	public final FontFilter selection;
	public final View headerView;
	public final View footerView;
	public final int[] scrollPositions;
	public int lastDy;

	public PanelScrollListener(AnimCache panel, FontFilter selection, View headerView, View footerView, int[] scrollPositions) {
		this.panel = panel;
		this.selection = selection;
		this.headerView = headerView;
		this.footerView = footerView;
		this.scrollPositions = scrollPositions;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		switch (newState) {
			case RecyclerView.SCROLL_STATE_IDLE:
				// The position is saved only for a LinearLayoutManager. Other layout managers
				// leave the stored value as it was.
				if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
					LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
					scrollPositions[0] = layoutManager.findFirstVisibleItemPosition();
				}


				break;
		}
	}

	// Slides the header or footer out of view while scrolling down and back in while scrolling up
	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		View target = null;
		int amount = 1;

		if (selection.isCustom()) {
			target = headerView;
			// The header moves by its height plus its bottom margin. For example, 120 px tall with
			// an 8 px margin gives a translationY of 128.
			amount = headerView.getHeight() + ((ViewGroup.MarginLayoutParams) headerView.getLayoutParams()).bottomMargin;
		} else if (panel.adapter.isGoogleFontsList()) {
			target = footerView;
			// The footer moves by minus its height, so a 56 px footer goes to -56.
			amount = -footerView.getHeight();
		}

		if (target == null) {
			return;
		}

		// The slide-away starts only on the first downward step while the view rests at 0. The
		// return starts only on the first upward step after downward scrolling. Cancelling first
		// stops a running animation from fighting the new one.
		if (dy > 0 && target.getTranslationY() == 0 && lastDy <= 0) {
			target.animate().cancel();
			target.animate().translationY(amount).start();
		} else if (dy < 0 && target.getTranslationY() != 0 && lastDy > 0) {
			target.animate().cancel();
			target.animate().translationY(0).start();
		}
		lastDy = dy;
	}
}
