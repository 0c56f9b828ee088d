/*
 * Turns value-wheel movement into new animation factors. When the panel has a timeline for its
 * target, the animation at the slot index recorded for the current direction is updated, using
 * factor2 or factor depending on that slot's enabled flag. Otherwise the panel's standalone
 * keyframe gets a new factor. The preview is then redrawn and the controller's value label
 * refreshed.
 */
package app.editor.panels;

import com.solsavex.addtext.wheel.WheelView;

import app.editor.ProjectEditor;
import app.overlay.text.Sticker;
import app.ui.animation.AnimationController;
import app.ui.animation.AnimationType;
import app.ui.animation.BaseAnimation;

import java.util.ArrayList;

/**
 * Listener for the animation value wheel.
 * Applies the wheel value to the edited animations and updates the value label.
 */
public class AnimTimeWheelListener extends WheelView.OnWheelChangeAdapter {
    public final AnimPanelController controller;

    public AnimTimeWheelListener(AnimPanelController controller) {
        this.controller = controller;
    }

    @Override
    public void onValueChanged(float progress) {
        // Without a bound animation nothing is changed and the label is not refreshed.
        if (controller.current != null) {
            AnimPanelController.AnimChangeListener listener = controller.changeListener;
            if (listener != null) {
                AnimPanel panel = (AnimPanel) listener;
                Sticker target = panel.target;
                if (panel.findTimeline(target) != null) {

                    // Fetch current animated layer and timeline state.
                    AnimationController animations = target.animations;
                    AnimationType direction = panel.wheelPanel.direction;
                    ValueSetChain latestState = animations.slotStates.get(direction);
                    ArrayList<BaseAnimation> list = animations.getAnimations(direction);
                    // Skips the update when the direction has no recorded slot or the index is
                    // beyond the list, so a stale index cannot fail.
                    if (latestState != null && list.size() > latestState.index) {
                        float value = list.get(latestState.index).getValue(progress, latestState.enabled);
                        // The slot's enabled flag is passed to getValue and also chooses the
                        // target field: true writes factor2, false writes factor.
                        if (latestState.enabled) {
                            list.get(latestState.index).setFactor2(value);
                        } else {
                            list.get(latestState.index).setFactor(value);
                        }
                    }
                } else {
                    BaseAnimation keyframe = panel.keyframe;
                    if (keyframe != null) {
                        // The keyframe path always passes false, so it only ever writes factor.
                        keyframe.setFactor(keyframe.getValue(progress, false));
                    }
                }

                // Redraw the editor preview.
                ((ProjectEditor) panel.host).editorView.invalidate();
            }
            // Runs even without a change listener, reading the factor that formatValue selects for
            // the controller's exit mode.
            controller.valueLabel.setText(controller.formatValue());
        }
    }
}
