/*
 * Wires a preset color strip so a tap edits the active text overlay, with each edit recorded in
 * history. Position 0 opens a palette chooser, position 1 opens a color picker, and every later
 * color position is offset by two into adapter.items. Tapping a color that is already selected
 * opens a bottom panel of tones and sliders built from that color. Its state is kept in
 * binder.stateCache, keyed by the base color and the overlay's current color, and listeners
 * attached to the panel view save it and record history once the panel detaches. Any other tap
 * applies the color or gradient at once, with history snapshots taken before and after.
 */
package app.editor.panels;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.colorpicker.Gradient;
import app.colors.ToneScale;
import app.core.R;
import app.editor.ProjectEditor;
import app.editor.overlay.EditorHost;
import app.editor.overlay.EditorUtils;
import app.history.HistoryAction;
import app.history.OverlayChangeAction;
import app.overlay.text.Sticker;
import app.overlay.text.TextOverlay;
import app.ui.recycler.SelectableListAdapter;

import com.solsavex.common.ui.recycleview.SpeedScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ColorPickerController {

    public interface ColorIndexProvider {

        int getColor(Sticker target);
    }

    public interface ColorSelectionListener<T extends Sticker> {

        void onColorSelected(T host, int selectedColor);

        void onGradientSelected(T host, Gradient gradient);
    }

    public static abstract class ColorSelectionAdapter<A extends Sticker> implements ColorSelectionListener<A> {

        @Override
        public void onGradientSelected(A host, Gradient gradient) {

        }
    }

    /**
     * Passes the gradient at the position straight to the listener; the caller decides that the
     * position holds a gradient.
     */
    public static void selectItem(ColorPickerController.ColorSelectionListener<Sticker> dragAction, Sticker overlay, PresetColorAdapter adapter, int position) {
        dragAction.onGradientSelected(overlay, adapter.getGradientAt(position));
    }

    public static void selectFromAdapter(ColorPickerController.ColorSelectionListener<Sticker> dragAction, Sticker overlay, PresetColorAdapter adapter, int position) {
        // The two leading special rows make position p map to items.get(p - 2).
        dragAction.onColorSelected(overlay, adapter.items.get(position - 2));
    }

    /**
     * Shared across every bind call, so tone state cached in stateCache outlives single panels.
     */
    public ColorPanelBinder binder = new ColorPanelBinder();

    /**
     * Binds the color picker panel to the given RecyclerView and EditorHost.
     */
    public <HISTORY extends HistoryAction> void bind(EditorHost target,
                                                     RecyclerView recyclerView,
                                                     PresetColorAdapter adapter,
                                                     ViewUpdater<HISTORY> controller,
                                                     ColorIndexProvider listener1,
                                                     ColorSelectionListener<Sticker> listener,
                                                     ColorPanelBinder.PanelCallback callback) {

        int overlayViewId = R.id.text_and_other_overlays;
        ProjectEditor editor = (ProjectEditor) target;
        View itemView1 = editor.findView(overlayViewId);
        // With no item animator, selection changes redraw in place.
        recyclerView.setItemAnimator(null);
        // The listener looks up the active text overlay on each tap rather than capturing one at
        // bind time, and it ignores taps while none is active.
        adapter.listener = (position, action, args) -> {
            TextOverlay overlay = ((ProjectEditor) target).editorModel.getActiveTextOverlay();
            if (overlay == null) {
                return;
            }
            if (position == 1) {
                // Taken before the picker opens, so SwatchAddListener can record the change
                // against the overlay as it was before.
                HISTORY historyContext = controller.createState(overlay);
                // Black is the picker's starting color when nothing is selected.
                int selectedItem = adapter.getSelectedItem() != null ? adapter.getSelectedItem() :
                        Color.BLACK;
                EditorUtils.addColorPicker(target, EditorUtils.getViewBottomOffset(itemView1),
                        selectedItem, new SwatchAddListener(this, listener, overlay, controller, target, historyContext, adapter, recyclerView));
            }
            else if (position == 0) {
                EditorUtils.applyEditorBitmap(target, recyclerView, adapter, new PaletteSelectListener(listener, overlay));
            }
            else if (adapter.isColorAt(position)) {
                if (adapter.selectedPositions.get(position, false)) {
                    // Show Color Picker Panel
                    int selectedColorIndex = listener1.getColor(overlay);
                    ColorPanelBinder binder1 = binder;
                    int color = adapter.items.get(position - 2);
                    Context context = recyclerView.getContext();
                    int height = EditorUtils.getViewBottomOffset(itemView1);
                    SelectableListAdapter.SelectionListener selectionListener = (SelectableListAdapter.SelectionListener) selectedColor ->
                            listener.onColorSelected(overlay, selectedColor);
                    if (binder1 == null) throw null;
                    ToneScale tones = new ToneScale(color);
                    // The panel fills the width with a height equal to the editor's bottom offset
                    // and sits at the bottom edge.
                    View view = LayoutInflater.from(context).inflate(R.layout.color_family_seekbars, null);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
                    layoutParams.gravity = Gravity.BOTTOM;
                    view.setLayoutParams(layoutParams);
                    ColorPanelBinder.PanelViews views = new ColorPanelBinder.PanelViews(view);
                    // When a callback is given the panel swaps the gray-shade slider for a 0 to
                    // 100 blur slider. The text color, blur and a color snapshot are captured
                    // before any change so DetachCleanupListener can use them when the panel goes
                    // away.
                    if (callback != null) {
                        TextColorPanel.PanelContext callback1 = (TextColorPanel.PanelContext) callback;
                        ((View) views.grayShadeBar.getParent()).setVisibility(View.GONE);
                        ((View) views.blurBar.getParent()).setVisibility(View.VISIBLE);
                        views.blurBar.min = 0;
                        views.blurBar.max = 100;
                        views.blurBar.setProgress(overlay.state.shadowBlurPercent);
                        views.txtBlur.setText(callback1.context.getString(R.string.gen_blur) + "  " + views.blurBar.getProgress());
                        views.blurBar.setDelegate(new BlurSeekHandler(callback1, overlay, views));
                        int textColor = TextColorPanel.colorOf(callback1.panel, overlay);
                        int blur = overlay.state.shadowBlurPercent;
                        OverlayChangeAction colorLoader = ViewUpdater.colorUpdater.createState(overlay);
                        views.root.addOnAttachStateChangeListener(new DetachCleanupListener(callback1, views, blur, overlay, textColor, overlay, colorLoader));
                    }
                    // A one-element array so the tone, lightness and detach listeners all see one
                    // shared value.
                    int[] saved = new int[]{selectedColorIndex};
                    HashMap<Pair<Integer, Integer>, ColorPanelBinder.ColorState> stateCache = binder1.stateCache;
                    Integer colorKey = color;
                    Integer indexKey = saved[0];
                    // A cached state is copied, so slider changes edit the copy; with no cache
                    // entry the opacity starts at the current color's alpha, for example 128 for a
                    // half-transparent color.
                    ColorPanelBinder.ColorState colorState = stateCache.get(new Pair<>(colorKey, indexKey));
                    ColorPanelBinder.ColorState newState;
                    if (colorState != null) {
                        newState = new ColorPanelBinder.ColorState(colorState);
                    } else {
                        newState = new ColorPanelBinder.ColorState();
                        newState.opacity = Color.alpha(selectedColorIndex);
                    }
                    ColorPanelBinder.ColorState state = newState;
                    // Receives the base color, the shared array and the working state for when the
                    // panel's attach state changes.
                    view.addOnAttachStateChangeListener(new DetachStateSaver(binder1, color, saved, state));
                    RecyclerView rv_tones = view.findViewById(R.id.rv_tones);
                    List<Integer> swatches = new ArrayList<>();
                    // Builds 63 tones: 31 from toneBelow with i running 31 down to 1, then 32 from
                    // toneAbove with i running 0 to 31. centerIndex is 31, the first toneAbove
                    // entry.
                    for (int i = 31; i >= 1; i--) swatches.add(tones.toneBelow(i, 33));
                    int centerIndex = swatches.size();
                    for (int i = 0; i < 32; ++i) swatches.add(tones.toneAbove(i, 33));
                    int size = EditorUtils.dpToPixels(12f);
                    ColorAdapter colorAdapter = new HeaderPaletteAdapter(binder1, new int[]{},
                            R.layout.color_rect, centerIndex, size);
                    colorAdapter.items.addAll(swatches);
                    colorAdapter.notifyDataSetChanged();

                    int color1 = state.color;
                    // A saved tone position outside 0 to 62 falls back to the center tone.
                    colorAdapter.select(color1 >= 0 && color1 < swatches.size() ? state.color : centerIndex, true);
                    SelectableListAdapter.SelectionListener finalListener = selectionListener;
                    // Tapping a tone goes through ColorPanelBinder.resetPanel with the shared
                    // array, the color listener, the working state and the panel views.
                    colorAdapter.selectionListener = tonePosition -> ColorPanelBinder.resetPanel(colorAdapter, saved, finalListener, state, views, tonePosition);
                    rv_tones.setItemAnimator(null);
                    rv_tones.setAdapter(colorAdapter);
                    rv_tones.setLayoutManager(new LinearLayoutManager(rv_tones.getContext(), LinearLayoutManager.HORIZONTAL, false));
                    ((LinearLayoutManager) rv_tones.getLayoutManager())
                            .scrollToPositionWithOffset(colorAdapter.getSelectedPosition(), context.getResources()
                                    .getDisplayMetrics().widthPixels / 2 - size - rv_tones.getPaddingLeft());
                    views.txtOpacity.setText(String.valueOf(state.opacity));
                    views.txtLightness.setText(String.valueOf(state.lightness));
                    views.txtGray.setText(String.valueOf(state.gray));
                    // Slider ranges: lightness -80 to 80, opacity 0 to 255, gray 0 to 100; each
                    // starts from the working state.
                    views.lightnessBar.min = -80;
                    views.lightnessBar.max = 80;
                    views.lightnessBar.setProgress(state.lightness);
                    views.lightnessBar.setDelegate(new LabLightnessListener(binder1, colorAdapter, state, views, saved, selectionListener, overlay));
                    views.opacityBar.min = 0;
                    views.opacityBar.max = 255;
                    views.opacityBar.setProgress(state.opacity);
                    views.opacityBar.setDelegate(new OpacityListener(binder1, views, state, overlay));
                    views.grayShadeBar.min = 0;
                    views.grayShadeBar.max = 100;
                    views.grayShadeBar.setProgress(state.gray);
                    views.grayShadeBar.setDelegate(new AlphaSliderListener(binder1, views, state, overlay));
                    editor
                            .overlayParent.addAnimatedView(view, true);
                    // The snapshot is taken after the panel is shown but before any slider moves.
                    // ViewDetachHandler applies it on detach only if the overlay's color has
                    // changed.
                    HISTORY colorLoader = controller.createState(overlay);
                    view.addOnAttachStateChangeListener(new ViewDetachHandler(this, view, selectedColorIndex, listener1, overlay, controller, target, colorLoader));
                }
                else {
                    // The same history pattern as the gradient branch: snapshot, apply the color,
                    // then record the change against the snapshot.
                    EditorRunnable filterApplyRunnable = new EditorRunnable(listener, overlay, adapter, position);
                    HISTORY filterLoader = controller.createState(overlay);
                    filterApplyRunnable.run();
                    controller.applyState(target, filterLoader, overlay);
                    EditorUtils.scrollToItem(recyclerView, position);
                }
            } else {
                // Gradient positions, past the colors, apply the gradient through StyleApplyTask
                // between the same two history calls.
                StyleApplyTask v = new StyleApplyTask(listener, overlay, adapter, position);
                HISTORY colorLoader = controller.createState(overlay);
                v.run();
                controller.applyState(target, colorLoader, overlay);
            }
        };

        // The adapter is set only after its listener is assigned, so the first taps already reach
        // it.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new SpeedScrollLinearLayoutManager(editor.activity, RecyclerView.HORIZONTAL, false));
    }
}
