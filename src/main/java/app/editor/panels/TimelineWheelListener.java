/*
 * Turns the duration wheel into an animation duration and applies it to the panel's current
 * animations. The float passed in is not used; the wheel's progress over its max picks a point
 * between minDuration and durationMs. For a grouped target every animation in the current phase
 * moves by the same offset, which keeps their differences; otherwise only the selected animation
 * changes. The editor view is then redrawn and the duration label updated.
 */
package app.editor.panels;

import com.solsavex.addtext.wheel.WheelView;

import app.editor.ProjectEditor;
import app.ui.animation.AnimationController;
import app.ui.animation.AnimationType;
import app.ui.animation.BaseAnimation;

public class TimelineWheelListener extends WheelView.OnWheelChangeAdapter {

    public final AnimPanelController controller;

    public TimelineWheelListener(AnimPanelController animPanelController) {
        controller = animPanelController;
    }

    @Override
    public void onValueChanged(float value) {
        AnimPanelController controller1 = controller;
        // Nothing happens, and the label is not updated, unless the controller has a current item.
        if (controller1.current != null) {
            AnimPanelController.AnimChangeListener changeListener = controller1.changeListener;
            if (changeListener != null) {
                WheelView wheelView = controller1.durationWheel;
                int min = controller1.minDuration;
                // With minDuration 200, durationMs 2000 and progress 50 of max 100, the new
                // duration is 200 + 50 * 1800 / 100 = 1100.
                float span = controller1.durationMs - min;
                long newDuration = (long) (min + (wheelView.getProgress() * span / wheelView.getMax()));
                AnimPanel panel = (AnimPanel) changeListener;
                // Group case: the offset is the new duration minus the first animation's duration.
                // With 500 and 800 before and a new duration of 1100, the offset is 600, giving
                // 1100 and 1400.
                if (panel.groupOf(panel.target) != null) {
                    AnimationController group = panel.target.animations;
                    AnimationType phase = panel.state.phase;
                    BaseAnimation first = group.getAnimations(phase).isEmpty() ? null : group.getAnimations(phase).get(0);
                    // -2147483648 marks that there is no first animation to shift from
                    long offset;
                    if (first != null) {
                        offset = newDuration - first.params.duration;
                    } else {
                        offset = -2147483648L;
                    }
                    for (BaseAnimation animation : group.getAnimations(phase)) {
                        if (offset != -2147483648L) {
                            animation.setDuration(animation.params.duration + offset);
                            continue;
                        }
                        animation.setDuration(newDuration);
                    }
                } else {
                    // Without a group, only the selected animation changes, and nothing happens if
                    // none is selected.
                    BaseAnimation selected = panel.selectedAnimation;
                    if (selected != null) {
                        selected.setDuration(newDuration);
                    }
                }
                ((ProjectEditor) panel.host).editorView.invalidate();
            }
            // The label is refreshed whether or not a change listener is set.
            AnimPanelController controller2 = controller;
            controller2.durationLabel.setText(controller2.formatDuration());
        }
    }
}
