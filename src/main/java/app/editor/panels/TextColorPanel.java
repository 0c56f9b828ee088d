/*
 * Builds the shadow panel for the active text overlay. The X and Y seek bars, each -100 to 100,
 * add their deltas to the shadow offset and turn the shadow on. A preset colour list bound through
 * ColorPickerController sets the shadow colour. A remove button records a change, turns the shadow
 * off and restores the default offsets. Offsets are kept relative to overlay size: seek-bar deltas
 * are divided by width or height, and syncSeekBars multiplies them back to move the bars.
 */
package app.editor.panels;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solsavex.addtext.ui.EditorSeekBar;

import com.velvavo.videoeditor.R;
import app.editor.ProjectEditor;
import app.editor.overlay.EditorHost;
import app.editor.overlay.EditorUtils;
import app.overlay.EditorSeekBarAdapter;
import app.overlay.text.Sticker;
import app.overlay.text.TextOverlay;
import app.overlay.text.TextOverlayStyle;
import app.history.OverlayChangeAction;
import app.util.ColorUtils;

import java.util.List;

public class TextColorPanel {
	/**
	 * Passed to ColorPickerController.bind as its panel callback: with it, the colour panel shows
	 * the shadow blur bar instead of the gray bar.
	 */
	public static class PanelContext implements ColorPanelBinder.PanelCallback {
		public final TextColorPanel panel;
		public final EditorHost editorHost;
		public final Context context;

		public PanelContext(TextColorPanel panel, EditorHost editorHost, Context context) {
			this.panel = panel;
			this.editorHost = editorHost;
			this.context = context;
		}
	}

	public ColorPickerController presenter;
	public View rootView;

	public TextColorPanel(View rootView, EditorHost host, ColorPanelHost colorPanelHost, ColorPickerController controller) {
		this.presenter = controller;
		// Both thumbs are 19 dp, converted to pixels.
		final int iconSize = EditorUtils.dpToPixels(19.0F);
		Context appContext = ((ProjectEditor) host).activity.getApplicationContext();

		this.rootView = rootView;

		topSeekBar = rootView.findViewById(R.id.top_seek_bar);
		bottomSeekBar = rootView.findViewById(R.id.bottom_seek_bar);
		topSeekBar.setThumbSize(iconSize);
		bottomSeekBar.setThumbSize(iconSize);
		topSeekBar.setText("X");
		bottomSeekBar.setText("Y");

		topSeekBar.min = -100;
		topSeekBar.max = 100;
		bottomSeekBar.min = -100;
		bottomSeekBar.max = 100;

		TextToolsPanel.attachSeekBarDelegate(host, topSeekBar, new EditorSeekBarAdapter() {
			@Override
			public void onProgressChanged(int delta, int progress) {
				TextOverlay target = ((ProjectEditor) host).editorModel.getActiveTextOverlay();
				if (target != null) {
					// Only when the shadow is still off does the colour list scroll to the stored
					// shadow colour, since the change below turns the shadow on.
					if (target.state.hasShadow) {
						// Do nothing
					} else {
						TextToolsPanel.scrollToColor(ColorUtils.rgb(target.state.shadowColor), colorRecycler);
					}

					// The delta is divided by the overlay width before it is added, so the same
					// bar movement gives a smaller offset on a wider overlay.
					target.state.shadowOffsetX += (delta / target.getWidth());
					target.setShadowEnabled(true);
					target.notifyListener();
				}
			}
		});

		TextToolsPanel.attachSeekBarDelegate(host, bottomSeekBar, new EditorSeekBarAdapter() {

			@Override
			public void onProgressChanged(int delta, int progress) {
				TextOverlay target = ((ProjectEditor) host).editorModel.getActiveTextOverlay();
				if (target != null) {
					if (target.state.hasShadow) {
						// Do nothing
					} else {
						TextToolsPanel.scrollToColor(ColorUtils.rgb(target.state.shadowColor), colorRecycler);
					}

					// The vertical seek bar moves opposite to the offset
					int offsetDelta = -delta;
					target.state.shadowOffsetY += (offsetDelta / target.getHeight());
					target.setShadowEnabled(true);
					target.notifyListener();
				}
			}
		});

		// colorRecycler is assigned only here, but the seek-bar listeners above read it only when
		// they run, which is after construction.
		RecyclerView recycler = colorRecycler = rootView.findViewById(R.id.recycler_color);

		final PresetColorAdapter colorAdapter = new PresetColorAdapter(R.array.rainbow_short_only_500s);

		// The adapter starts from the rainbow array. The backgrounds list is appended after it,
		// and then the item at index 0 is removed.
		List<Integer> backgroundColors = EditorUtils.getIntList(appContext, R.array.backgrounds);
		colorAdapter.items.addAll(backgroundColors);

		colorAdapter.notifyDataSetChanged();
		colorAdapter.removeItem(0);

		ColorPickerController.ColorSelectionAdapter colorListener = new ColorPickerController.ColorSelectionAdapter() {
			@Override
			public void onColorSelected(Sticker s, int color) {
				// The sticker is cast to TextOverlay, so any other sticker type would throw. The
				// paint tint uses the colour's rgb value, and its alpha comes separately from the
				// stored colour's alpha channel.
				TextOverlay target = (TextOverlay) s;
				target.state.shadowColor = color;
				target.colorFilterPaint().setColorFilter(
							new PorterDuffColorFilter(ColorUtils.rgb(target.state.shadowColor),
										PorterDuff.Mode.SRC_ATOP));
				target.colorFilterPaint().setAlpha(Color.alpha(target.state.shadowColor));
				target.setShadowEnabled(true);
				target.notifyListener();
			}
		};
		ColorPickerController.ColorIndexProvider colorProvider = new ColorPickerController.ColorIndexProvider() {
			@Override
			public int getColor(Sticker sticker) {
				return colorOf(TextColorPanel.this, sticker);
			}
		};

		// The controller is bound only after the list is filled, so it starts with the full colour
		// set.
		controller.bind(host,
					/* RecyclerView */ recycler,
					colorAdapter,
					ViewUpdater.colorUpdater,
					colorProvider,
					new FilterListenerAdapter(controller, colorListener),
					new PanelContext(this, host, appContext));

		colorAdapter.select(-1, true);

		rootView.findViewById(R.id.color_remove).setOnClickListener(v -> {
			TextOverlay target = ((ProjectEditor) host).editorModel.getActiveTextOverlay();
			if (target != null) {
				// The change is recorded before the shadow is turned off. setNewOverlay then gives
				// it the state after the reset.
				OverlayChangeAction action = ((ProjectEditor) host).sessionManager.recordChange(target);
				target.setShadowEnabled(false);
				target.state.shadowOffsetX = TextOverlayStyle.DEFAULT_SHADOW_OFFSET_X;
				target.state.shadowOffsetY = TextOverlayStyle.DEFAULT_SHADOW_OFFSET_Y;
				action.setNewOverlay(target);
				colorAdapter.clearSelection();
				// The bars move to the default offsets without notifying their listeners, because
				// updateProgress is passed false.
				syncSeekBars(target);
			}
		});
	}

	public final EditorSeekBar topSeekBar;
	public final EditorSeekBar bottomSeekBar;
	public final RecyclerView colorRecycler;
	public final void syncSeekBars(TextOverlay target) {
		// The offsets are turned back into bar units. Y is negated to match the inverted Y delta:
		// a product of 30 shows as -30.
		topSeekBar.updateProgress(
					(int) (target.state.shadowOffsetX * target.getWidth()), false);
		bottomSeekBar.updateProgress(
					(int) (-target.state.shadowOffsetY * target.getHeight()), false);
	}

	public static int colorOf(TextColorPanel panel, Sticker target) {
		// Stickers that are not TextOverlay get Integer.MIN_VALUE instead of a shadow colour.
		return target instanceof TextOverlay ? ((TextOverlay) target).state.shadowColor : Integer.MIN_VALUE;
	}

	public interface ColorPanelHost {

	}

}
