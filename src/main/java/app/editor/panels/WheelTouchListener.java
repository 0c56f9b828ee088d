/*
 * Wraps a wheel adapter to add undo around each drag. Touch-down records the target's state and
 * the start progress and pauses its default renderer; value changes are forwarded; touch-up
 * restores the renderer and pushes the snapshot only if the value moved.
 */
package app.editor.panels;

import com.solsavex.addtext.wheel.WheelView;

import app.overlay.text.Sticker;

public class WheelTouchListener implements WheelView.OnWheelChangeListener {
    public final WheelView.OnWheelChangeAdapter listener;
    public final AnimPanelController owner;
    public float startValue;
    public LayerEdit snapshot;

    public final WheelView wheel;

    public WheelTouchListener(AnimPanelController panel, WheelView view, WheelView.OnWheelChangeAdapter adapter) {
        this.owner = panel;
        this.wheel = view;
        this.listener = adapter;
        // Set to the same constant again after every touch-up.
        this.startValue = -2.14748365E9F;
    }

    @Override
    public void onTouchDown() {
        if (this.owner.current != null && this.owner.target != null) {
            // Taken before any value changes, so undo returns to the state before the drag.
            // Without a current animation and target, nothing is recorded.
            this.snapshot = new LayerEdit(this.owner.target);
            this.startValue = this.wheel.getProgress();
            this.owner.target.defaultRenderer.enabled = false;
        }
    }

    @Override
    public void onTouchUp(float progress) {
        Sticker overlay = this.owner.target;
        // Re-enables the renderer only when this gesture's touch-down disabled it.
        if (this.snapshot != null && overlay != null) {
            overlay.defaultRenderer.enabled = true;
        }

        // A tap that leaves the progress unchanged adds no undo step.
        if (this.snapshot != null && this.startValue != this.wheel.getProgress() && this.owner.changeListener != null) {
            ((AnimPanel) this.owner.changeListener).pushCommand(this.snapshot);
        }

        this.snapshot = null;
        this.startValue = -2.14748365E9F;
    }

    @Override
    public void onValueChanged(float progress) {
        // Every value change reaches the wrapped adapter, whether or not a snapshot was taken.
        this.listener.onValueChanged(progress);
    }
}
