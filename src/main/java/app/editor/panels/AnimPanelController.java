/*
 * Holds the animation panel's views and the state of the animation being edited, and keeps the two
 * in step. bind stores the animation, the exit flag and the overlay, then converts duration and
 * factor into wheel positions and label text. selectDirection switches between ENTER and EXIT and
 * refreshes the AnimPanel behind changeListener. showInterpPanel opens a grid of interpolators and
 * writes the chosen index back into the edited animations. AnimTimeWheelListener and
 * WheelTouchListener read current, target, direction and changeListener from here, so bind should
 * run before any wheel input arrives.
 */
package app.editor.panels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsavex.addtext.video.InterpolatorView;
import com.solsavex.addtext.video.txtanim.TextAnimView;
import com.solsavex.addtext.wheel.WheelView;

import com.velvavo.videoeditor.R;
import app.editor.ProjectEditor;
import app.editor.overlay.EditorHost;
import app.editor.overlay.EditorUtils;
import app.overlay.text.Sticker;
import app.ui.animation.AnimationType;
import app.ui.animation.BaseAnimation;
import app.ui.recycler.SpacingDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Controller for the animation panel.
 * ENTER / EXIT selectors, duration and value wheels, and the interpolator picker.
 */
public class AnimPanelController {

    // View
    public View panelView;

    public TextView durationLabel;

    public WheelView valueWheel;
    public WheelView durationWheel;

    public TextView valueLabel;

    // State
    public boolean exitMode;

    /**
     * Set only by bind, and null after bind(null, ...). formatDuration and formatValue dereference
     * it without a check, so call them only after a non-null bind.
     */
    public BaseAnimation current;
    public long durationMs = 500_000L;
    /**
     * Maps a duration to duration-wheel progress together with minDuration: a duration of 700
     * gives (700 - 200) * 0.002 = 1.0, and 200 or less gives 0.
     */
    public float progressScale = 0.002f;

    public int minDuration = 200;

    /**
     * Overlay whose animations are edited; WheelTouchListener snapshots it for undo and toggles
     * its default renderer during a drag.
     */
    public Sticker target;

    public InterpolatorView interpView;
    public AnimChangeListener changeListener;
    /**
     * Changed only by selectDirection. AnimTimeWheelListener and the interpolator callback read it
     * through the panel's wheelPanel to choose which animation list to edit.
     */
    public AnimationType direction = AnimationType.ENTER;

    /**
     * Formats duration as seconds with one decimal precision.
     */
    public final String formatDuration() {
        // Treats params.duration as milliseconds, so 1500 is shown as "1.5s" and 250 as "0.3s";
        // Locale.US keeps the decimal point regardless of device locale.
        return String.format(Locale.US, "%.1fs", this.current.params.duration * 1.0f / 1000.0F);
    }

    /**
     * Formats the current wheel value, with one decimal for large ranges and two otherwise.
     */
    public String formatValue() {
        float upper = this.exitMode
                ? this.current.getDefaultRange().getUpper()
                : this.current.getRange().getUpper();
        // An upper bound of 100 or more prints one decimal, for example 150.0; a bound of 5 prints
        // two, for example 0.75.
        String format =
                upper >= 100.0f ? "%.1f" :
                        "%.2f";

        // factor2 is the value shown in exit mode and factor the value shown in enter mode, the
        // same pairing bind uses.
        return this.exitMode ? String.format(Locale.US, format, this.current.params.factor2) : String.format(Locale.US, format, this.current.params.factor);
    }

    /**
     * Switches between ENTER and EXIT mode.
     */
    public void selectDirection(View animTabEnter, View animTabExit, View selected) {
        AnimPanelController.AnimChangeListener listener = this.changeListener;
        if (listener != null) {
            // Only the ENTER tab maps to ENTER; any other view passed as selected counts as EXIT.
            // This notification also fires when the tab was already selected.
            AnimationType phase = selected == animTabEnter ? AnimationType.ENTER : AnimationType.EXIT;
            ((AnimPanel) listener).onPhaseChanged(phase);
        }
        // Nothing more to do when the tab is already selected.
        if (!selected.isSelected()) {
            // Selecting one tab always deselects the other, so the two tabs never show as selected
            // together.
            selected.setSelected(true);
            if (selected == animTabEnter) {
                animTabExit.setSelected(false);
                this.direction = AnimationType.ENTER;
            } else {
                animTabEnter.setSelected(false);
                this.direction = AnimationType.EXIT;
            }

            // Read again because the mode change below needs the listener as an AnimPanel to
            // update its adapter and presenter.
            listener = this.changeListener;
            if (listener != null) {
                AnimationType newDirection = this.direction;
                AnimPanel panel = (AnimPanel) listener;
                // The combos adapter gets the new mode before it redraws, so its items reflect the
                // chosen direction.
                panel.combosAdapter.mode = newDirection;
                panel.combosAdapter.notifyDataSetChanged();

                // Re-applies the current target under the new mode; skipped when no overlay is
                // set.
                if (panel.target != null) {
                    panel.setTarget(panel.target);
                }

                TextAnimController presenter = panel.presenter;
                presenter.mode = newDirection;
                // Each selected view is marked selected only if it is a key in the presenter's map
                // for the new mode; every view is also deactivated and its reverse mode follows
                // isExitMode.
                Map animations = presenter.currentAnims();
                Iterator iterator = presenter.selectedViews.iterator();

                while (iterator.hasNext()) {
                    TextAnimView animView = (TextAnimView) iterator.next();
                    animView.setReverseMode(presenter.isExitMode());
                    animView.setActivated(false);
                    if (animations.containsKey(animView)) {
                        animView.setSelected(true);
                    } else {
                        animView.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Opens the interpolator selection panel anchored to a view.
     */
    public void showInterpPanel(final EditorHost host, final View view) {
        // Without a bound animation there is no interpolator to preselect, so nothing opens.
        if (this.current != null) {
            final Context context = view.getContext();

            // Initial interpolator
            int initialIndex = this.current.params.interpolationId;
            // Only the vertical position of the anchor is used; it sets the panel's top margin
            // below.
            int[] location = EditorUtils.getLocationInRoot(view);
            int anchorY = location[1];

            // Apply the chosen interpolator to the edited animations.
            final ValueCallback<Integer> onSelected = selectedIndex -> {
                AnimPanelController.AnimChangeListener listener = this.changeListener;
                if (listener != null) {
                    int index = selectedIndex;
                    AnimPanel panel = (AnimPanel) listener;
                    // The undo snapshot is pushed before any interpolator is changed, so undoing
                    // restores the earlier ids.
                    panel.pushCommand(new LayerEdit(panel.target));
                    // With a timeline, every animation of the target in the current direction gets
                    // the new id; without one, only the panel's standalone keyframe is changed.
                    if (panel.findTimeline(panel.target) != null) {
                        for (BaseAnimation animation : panel.target.animations.getAnimations(panel.wheelPanel.direction)) {
                            animation.params.interpolationId = index;
                            animation.updateInterpolator();
                        }
                    } else {
                        BaseAnimation keyframe = panel.keyframe;
                        if (keyframe != null) {
                            keyframe.params.interpolationId = index;
                            keyframe.updateInterpolator();
                        }
                    }
                    // Refreshes the preview curve from the owner's current animation so it shows
                    // the interpolator just applied.
                    AnimPanelController owner = panel.wheelPanel;
                    InterpolatorView ownerInterpView = owner.interpView;
                    if (ownerInterpView != null) {
                        BaseAnimation ownerCurrent = owner.current;
                        if (ownerCurrent != null) {
                            ownerInterpView.setInterpolator(ownerCurrent.interpolator);
                        }
                    }
                    ((ProjectEditor) panel.host).editorView.invalidate();
                }
            };

            View panel = LayoutInflater.from(context).inflate(R.layout.anim_time_settings, null);
            // Width is three quarters of the screen. At 1080 px with 12 px spacing, panelWidth is
            // 810 and each item is 810 / 4 - 24 = 178 px, matching the four-column grid.
            final int panelWidth = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
            int spacing = EditorUtils.dpToPixels(4.0F);
            int itemSize = panelWidth / 4 - spacing * 2;
            // Height -1 is MATCH_PARENT; the top margin places the panel one item height above the
            // anchor.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(panelWidth, -1);
            params.topMargin = anchorY - itemSize;
            params.leftMargin = 8;
            panel.setLayoutParams(params);

            RecyclerView recycler = panel.findViewById(R.id.anim_interpolations);
            recycler.setLayoutManager(new GridLayoutManager(context, 4));
            recycler.addItemDecoration(new SpacingDecoration(spacing));

            final InterpolatorAdapter adapter = new InterpolatorAdapter(itemSize);
            recycler.setAdapter(adapter);
            // Copies the registry into a new list before adding it, so the adapter's items do not
            // share the registry's list object.
            ArrayList items = new ArrayList(FilterRegistry.registry);
            adapter.items.addAll(items);
            adapter.notifyDataSetChanged();
            // Preselects and scrolls to the current interpolator id, so that id must be a valid
            // adapter position.
            adapter.select(initialIndex, true);
            recycler.scrollToPosition(initialIndex);

            // Choosing an item hands the panel, the apply callback and the chosen position to
            // removeViewAndNotify.
            adapter.selectionListener = position -> EditorUtils.removeViewAndNotify(panel, onSelected, position);
            ((ProjectEditor) host).overlayParent.addAnimatedView(panel, false);
        }
    }

    /**
     * Binds the current animation's parameters to the wheels.
     */
    public void bind(BaseAnimation animation, boolean showExit, Sticker overlay) {
        // All three fields are stored before the null check, so binding null also clears the
        // previous animation and overlay.
        this.current = animation;
        this.exitMode = showExit;
        this.target = overlay;
        if (animation != null) {
            this.panelView.setEnabled(true);
            this.durationWheel.setEnabled(true);
            this.valueWheel.setEnabled(true);

            long duration = animation.params.duration;
            int min = this.minDuration;
            // Example: a duration of 450 gives (450 - 200) * 0.002 = 0.5.
            float durationProgress =
                    duration <= min ? 0.0F : (duration - min) * this.progressScale;
            this.durationWheel.setProgress(durationProgress);
            this.durationLabel.setText(this.formatDuration());

            WheelView wheel;
            float valueProgress;
            // Enter mode places the wheel from factor within getRange; exit mode uses factor2
            // within getDefaultRange. With lower 0, upper 2 and factor 1, progress is (1 - 0) *
            // 100 / 2 = 50.
            if (!showExit) {
                valueProgress = animation.getRange().getLower().floatValue();
                valueProgress = (animation.params.factor - valueProgress) * 100.0F;
                wheel = this.valueWheel;
                valueProgress /= animation.getRange().getUpper().floatValue();
            } else {
                valueProgress = animation.getDefaultRange().getLower().floatValue();
                valueProgress = (animation.params.factor2 - valueProgress) * 100.0F;
                wheel = this.valueWheel;
                valueProgress /= animation.getDefaultRange().getUpper().floatValue();
            }

            wheel.setProgress(valueProgress);
            this.valueLabel.setText(this.formatValue());
            this.interpView.setInterpolator(animation.interpolator);
        } else {
            // Without an animation the panel and both wheels are disabled, and labels and
            // interpolator view keep their old content.
            this.panelView.setEnabled(false);
            this.durationWheel.setEnabled(false);
            this.valueWheel.setEnabled(false);
        }
    }

    /**
     * Has no methods; every caller here casts the listener to AnimPanel before using it.
     */
    public interface AnimChangeListener {
    }
}
