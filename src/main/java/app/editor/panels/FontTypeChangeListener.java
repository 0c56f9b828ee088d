/*
 * Switches the font list to the category whose tag matches the checked radio button. It hides the
 * overlay, sets the shared checked flags, shows a progress bar and empties the list. It then
 * resets the shared FontFilter to the new category and loads fonts on SearchFontFragment.executor
 * through a DeferredSaveTask that fills a fresh FontFilter. When the task completes, the result
 * applies or a failure toast shows only if the anchor view is still attached and that category is
 * still the selected one.
 */
package app.editor.panels;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Tasks;
import com.velvavo.videoeditor.R;
import app.editor.overlay.EditorUtils;
import app.fontpicker.FontCategory;
import app.fontpicker.FontFilter;

import java.util.Arrays;

public class FontTypeChangeListener implements RadioGroup.OnCheckedChangeListener {

	public final AnimCache panel;
	public final View overlay;
	public final boolean[] checked;
	public final FrameLayout contentLayout;
	public final AppCompatActivity context;
	public final FontFilter state;
	public final View anchorView;
	public final AnimCache.Callback callback;

	public FontTypeChangeListener(AnimCache panel, View overlay, boolean[] checked,
	                              FrameLayout contentLayout, AppCompatActivity context, FontFilter state, View anchorView, AnimCache.Callback callback) {

		this.panel = panel;
		this.overlay = overlay;
		this.checked = checked;
		this.contentLayout = contentLayout;
		this.context = context;
		this.state = state;
		this.anchorView = anchorView;
		this.callback = callback;
	}


	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		overlay.setVisibility(View.GONE);
		// The category is matched by the checked button's tag string.
		String tag = (String) radioGroup.findViewById(checkedId).getTag();

		FontCategory selectedCategory = Arrays.stream(FontCategory.values())
									.filter(v -> v.tag.equals(tag))
									.findFirst()
									.orElse(null);

		// An unmatched tag returns here with the overlay already hidden and nothing else changed.
		if (selectedCategory == null) {
			return;
		}

		Arrays.fill(checked, true);

		// Show a progress indicator while the fonts of the category load
		contentLayout.addView(EditorUtils.createProgressBar((Context) context));

		// The list is emptied at once so old fonts do not show while the new ones load.
		panel.adapter.clearSelection();
		panel.adapter.items.clear();
		panel.adapter.notifyDataSetChanged();

		// The shared state moves to the new category now. Enabling every category and dropping the
		// filter and cached font lists makes later filtering start from scratch.
		state.sortType = selectedCategory;
		Arrays.fill(state.categoryEnabled, true);
		state.filterType = null;
		state.filteredFonts = null;
		state.sourceFonts = null;

		// The task writes into a separate FontFilter, so the shared state stays untouched until
		// the completion check passes.
		FontFilter requestedState = new FontFilter();

		Tasks.call(SearchFontFragment.executor, new DeferredSaveTask(requestedState, selectedCategory))
		          .addOnCompleteListener(result -> {

	              if (!result.isSuccessful()) {
		              // If another category was picked meanwhile, its own request owns the
		              // progress bar, so this failure stays silent.
		              if (state.sortType == selectedCategory && anchorView.getParent() != null) {
			              contentLayout.removeAllViews();
			              Toast.makeText(context, R.string.gen_failed, Toast.LENGTH_SHORT).show();
		              }
		              return;
	              }

	              // Apply the result only while its category is still the selected one
	              if (state.sortType == requestedState.sortType && anchorView.getParent() != null) {
		              contentLayout.removeAllViews();
		              // Only the loaded source fonts are copied across. The callback then rebuilds
		              // the visible list.
		              state.sourceFonts = requestedState.sourceFonts;
		              callback.refresh();
	              }
              });
	}
}
