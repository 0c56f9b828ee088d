/*
 * Lists animation presets and adds one more row at the end, an edit layout whose preview views are
 * handed to a TextAnimController. getItemViewType uses layout ids as view types, which lets
 * onCreateViewHolder choose between a clickable preset row and the edit row. Creating the edit row
 * rebuilds the controller's view list and container, then binds the controller to its current
 * sticker. onBindViewHolder marks selected rows and plays each preset forward or in reverse
 * depending on mode.
 */
package app.editor.panels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solsavex.addtext.video.TextAnimPresetView;
import com.solsavex.addtext.video.txtanim.TextAnimView;

import com.velvavo.videoeditor.R;
import app.overlay.text.Sticker;
import app.ui.animation.AnimationType;
import app.ui.recycler.ItemAction;
import app.ui.recycler.SelectableListAdapter;

public class AnimListAdapter extends SelectableListAdapter {

	public AnimationType mode = AnimationType.ENTER;
	public TextAnimController controller;

	public AnimListAdapter(TextAnimController controller) {
		this.controller = controller;
	}

	// One extra item for the trailing edit view
	@Override
	public int getItemCount() {
		return super.getItemCount() + 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == R.layout.anim_view) {
			final AnimViewHolder holder = new AnimViewHolder(LayoutInflater.from(parent.getContext())
										.inflate(R.layout.anim_view, parent, false));

			// Tapping an unselected preset selects it and reports ADD. Tapping one that is already
			// selected only reports DELETE and leaves the selection as it is.
			holder.itemView.setOnClickListener(v -> {
				final int position = holder.getAdapterPosition();
				if (!isSelected(position)) {
					select(position, true);
					if (listener != null) {
						listener.onItemAction(position, ItemAction.ADD);
					}
				} else {
					if (listener != null) {
						listener.onItemAction(position, ItemAction.DELETE);
					}
				}

			});
			return holder;
		} else {
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.anim_edit_view, parent, false);
			// A new edit layout is inflated each time this holder is created. Clearing the
			// controller's lists and replacing its container first keeps them pointed only at the
			// newest layout's views.
			controller.enterAnims.clear();
			controller.exitAnims.clear();
			controller.selectedViews.clear();
			ViewGroup container = (ViewGroup) view.findViewById(R.id.anim_container);
			controller.container = container;
			// Collect the preview views, either direct children or wrapped in a ViewGroup
			for (int i = 0; i < container.getChildCount(); i++) {
				View child = container.getChildAt(i);
				TextAnimView animView;
				// Each child of the container counts if it is a TextAnimView itself or if its
				// first child is one. Any other child is ignored.
				if (child instanceof TextAnimView) {
					animView = (TextAnimView) child;
				} else if (child instanceof ViewGroup) {
					ViewGroup wrapper = (ViewGroup) child;
					if (wrapper.getChildAt(0) instanceof TextAnimView) {
						animView = (TextAnimView) wrapper.getChildAt(0);
					} else {
						animView = null;
					}
				} else {
					animView = null;
				}
				if (animView != null) {
					// Every collected preview shows "T" and sends its clicks to the controller.
					animView.setText("T");
					animView.setOnClickListener(controller);
					controller.selectedViews.add(animView);
				}
			}
			Sticker sticker = controller.state;
			// With no sticker in the controller the previews stay unbound.
			if (sticker != null) {
				controller.bind(sticker);
			}
			return new AnimViewHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		AnimViewHolder animHolder = (AnimViewHolder) holder;
		super.onBindViewHolder(animHolder, position);
		// Positions with no entry in selectedPositions read as false, so they are not activated.
		animHolder.itemView.setActivated(selectedPositions.get(position, false));
		if (getItemViewType(position) == R.layout.anim_view) {
			// In EXIT mode the preset preview plays in reverse. The item at this position is
			// expected to be a ValueSetChain; any other type fails the cast.
			animHolder.animView.setReverseMode(mode == AnimationType.EXIT);
			animHolder.animView.setAnimations(((ValueSetChain) getItem(position)).entries);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// With 3 presets, positions 0 to 2 get anim_view and position 3, the extra row, gets
		// anim_edit_view.
		return position < items.size() ? R.layout.anim_view : R.layout.anim_edit_view;
	}

	public static class AnimViewHolder extends RecyclerView.ViewHolder {
		public TextAnimPresetView animView;

		public AnimViewHolder(View itemView) {
			super(itemView);
			animView = (TextAnimPresetView) itemView.findViewById(R.id.anim_view);
		}
	}
}
