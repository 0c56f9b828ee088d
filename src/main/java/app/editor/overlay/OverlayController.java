/*
 * Wires the overlay toolbar of the project editor to the active sticker: align and flip buttons,
 * press-and-hold nudge buttons, a start and end time dialog, and a split action. Each action reads
 * the sticker from the editor model when it fires and does nothing when none is active. Changes
 * are handed to the session manager as history actions. Align and flip record a change up front,
 * while nudges collect into one pending change that moveHandler commits a second after release.
 * The selection highlight is switched off while a nudge button is held and switched back on one
 * second after release through mainHandler.
 */
package app.editor.overlay;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.editor.EditorListener;
import app.editor.EditorOverlayController;
import app.editor.OverlayTimeline;
import app.editor.ProjectEditor;
import app.history.LayerOrderAction;
import app.history.OverlayChangeAction;
import app.editor.panels.RangeDialogListener;
import app.editor.panels.ValueCallback;
import app.overlay.text.LifeSpan;
import app.overlay.text.Sticker;

import androidx.appcompat.app.AppCompatActivity;

import com.android.rangeview.SplitRangeView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.concurrent.TimeUnit;

public class OverlayController {
    public EditorHost owner;
    public OverlayController(EditorHost host) { this.owner = host; }
    /**
     * One density-independent pixel converted to pixels. It is both the first nudge distance and
     * the value holdStep returns to on release.
     */
    public static final int oneDp = EditorUtils.dpToPixels(1.0F);
    /**
     * Current nudge distance in pixels. takeStep hands it out and then raises it by one, so a held
     * button speeds up: with oneDp of 3, successive 100 ms ticks move 3, 4, 5, ... pixels.
     */
    public int holdStep = oneDp;
    /**
     * Bound to the main looper. It carries only the delayed highlight runnable, which moveHandler
     * clears wholesale when a nudge starts.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Captures the sticker that is active now, not when the runnable runs. After 1000 ms it
     * re-enables that sticker's renderer if the view and renderer still exist.
     */
    public void showHighlightDelayed() {
        final Sticker overlay = ((ProjectEditor) owner).editorModel.activeOverlay;
        if (overlay != null) {
            mainHandler.postDelayed(() -> {
                ProjectEditor editor = (ProjectEditor) owner;
                if (editor.editorView != null && overlay.renderer != null) {
                    overlay.renderer.enabled = true;
                    editor.editorView.invalidate();
                }
            }, 1000);
        }
    }

    /**
     * Post-increment on the shared step: returns the distance for this tick and grows the next one
     * by a single pixel, whatever the density.
     */
    public static int takeStep(OverlayController controller) {
        int t = controller.holdStep;
        controller.holdStep++;
        return t;
    }


    // Message codes: 0 = stop moving, 1..4 = move left/right/up/down, 10 = commit the pending change
    @SuppressLint("HandlerLeak")
    public final Handler moveHandler = new Handler() {
        // Set by the first move message of a hold. While it is false, the next move message
        // cancels everything queued on mainHandler, including a pending highlight re-enable.
        public boolean moving;
        // History action opened by the first non-stop message after a commit. It is kept across
        // several holds until code 10 pushes it, so rapid nudges land in one entry.
        public OverlayChangeAction pendingChange = null;
        @Override
        public void handleMessage(Message msg) {
            Sticker overlay = ((ProjectEditor) owner).editorModel.activeOverlay;
            // With no active sticker every message is dropped, including a queued commit, which
            // leaves pendingChange open.
            if (overlay == null) return;
            // The action is wrapped before any translate in this message is applied.
            if (pendingChange == null && msg.what != 0) {
                pendingChange = ((ProjectEditor) owner).sessionManager.wrapOverlay(overlay);
            }
            if (!moving && msg.what != 0 && msg.what != 10) {
                moving = true;
                mainHandler.removeCallbacksAndMessages(null);
            }

            switch (msg.what) {
                // Stops all four repeating move messages and resets the step. The commit is
                // scheduled one second out, but an already queued commit is not pushed back. It
                // therefore fires one second after the first release even if another hold has
                // begun, and the next tick then opens a fresh change.
                case 0:
                    removeMessages(1);
                    removeMessages(2);
                    removeMessages(3);
                    removeMessages(4);
                    holdStep = oneDp;
                    moving = false;
                    if (pendingChange != null && !hasMessages(10)) {
                        sendMessageDelayed(obtainMessage(10), 1000);
                    }
                    break;
                // Each move case shifts the sticker by the current step, redraws, and re-posts
                // itself 100 ms later. The loop runs until a code 0 removes it. Left and up use a
                // negative step.
                case 1:
                    overlay.transform.translateXBy(-takeStep(OverlayController.this));
                    ((ProjectEditor) owner).editorView.invalidate();
                    sendMessageDelayed(obtainMessage(1), 100);
                    break;
                case 2:
                    overlay.transform.translateXBy(takeStep(OverlayController.this));
                    ((ProjectEditor) owner).editorView.invalidate();
                    sendMessageDelayed(obtainMessage(2), 100);
                    break;
                case 3:
                    overlay.transform.translateYBy(-takeStep(OverlayController.this));
                    ((ProjectEditor) owner).editorView.invalidate();
                    sendMessageDelayed(obtainMessage(3), 100);
                    break;
                case 4:
                    overlay.transform.translateYBy(takeStep(OverlayController.this));
                    ((ProjectEditor) owner).editorView.invalidate();
                    sendMessageDelayed(obtainMessage(4), 100);
                    break;
                // Pushes the collected action to the session, then sets the sticker's current
                // state on it as the new overlay. Clearing the slot makes the next move open a new
                // action.
                case 10:
                    OverlayChangeAction pending = pendingChange;
                    if (pending != null) {
                        ((ProjectEditor) owner).sessionManager.push(pending);
                        pending.setNewOverlay(overlay);
                        pendingChange = null;
                    }
                    break;
            }
        }
    };

    /**
     * Turns the active sticker's renderer off and redraws. It is skipped when the view, the
     * sticker or the renderer is missing.
     */
    public void hideHighlight(){
        ProjectEditor editor = (ProjectEditor) owner;
        if(editor.editorView!=null && editor.editorModel.activeOverlay!=null && editor.editorModel.activeOverlay.renderer!=null){
            editor.editorModel.activeOverlay.renderer.enabled = false;
            editor.editorView.invalidate();
        }
    }

    /**
     * Takes the inflated toolbar root. Each listener looks up the active sticker when it fires,
     * not at bind time.
     */
    public void bindButtons(View rootView) {
        rootView.findViewById(R.id.btn_align_horizontally).setOnClickListener(new AlignHorizontalClick(this));
        rootView.findViewById(R.id.btn_align_vertically).setOnClickListener(new AlignVerticalClick(this));

        // Animates scaleX from its value to its negation over 300 ms. Each frame hands
        // originalScale, the one-element state array and onEnd to Sticker.animateRotation. The
        // change is recorded before the animation starts, and onEnd sets the flipped sticker on
        // it. The array lets a lambda carry a value that changes between frames, since it can only
        // capture effectively final locals.
        rootView.findViewById(R.id.btn_flip_horizontally).setOnClickListener(v -> {
            Sticker o = ((ProjectEditor) owner).editorModel.activeOverlay;
            if (o != null) {
                OverlayChangeAction action = ((ProjectEditor) owner).sessionManager.recordChange(o);
                Runnable onEnd = () -> action.setNewOverlay(o);
                float originalScale = o.transform.scaleX;
                ValueAnimator animator = ValueAnimator.ofFloat(originalScale, -originalScale);
                animator.setDuration(300);
                float[] state = new float[]{originalScale};
                animator.addUpdateListener(anim -> o.animateRotation(state, onEnd, originalScale, anim));
                animator.start();
            }
        });

        // Works the same as the horizontal flip, but on scaleY and through Sticker.animateScale.
        rootView.findViewById(R.id.btn_flip_vertically).setOnClickListener(v -> {
            Sticker o = ((ProjectEditor) owner).editorModel.activeOverlay;
            if (o != null) {
                OverlayChangeAction action = ((ProjectEditor) owner).sessionManager.recordChange(o);
                Runnable onEnd = () -> action.setNewOverlay(o);
                float originalScale = o.transform.scaleY;
                ValueAnimator animator = ValueAnimator.ofFloat(originalScale, -originalScale);
                animator.setDuration(300);
                float[] state = new float[]{originalScale};
                animator.addUpdateListener(anim -> o.animateScale(state, onEnd, originalScale, anim));
                animator.start();
            }
        });

        // Each arrow button sends its move code on ACTION_DOWN (left 1, up 3, right 2, down 4) and
        // hides the highlight. ACTION_UP or ACTION_CANCEL sends code 0 and schedules the highlight
        // back. Returning true claims the gesture, so the later up event reaches this listener.
        rootView.findViewById(R.id.move_left).setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: moveHandler.sendEmptyMessage(1); hideHighlight(); break;
                    case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL: moveHandler.sendEmptyMessage(0); showHighlightDelayed(); break;
                }
                return true;
            }
        });

        rootView.findViewById(R.id.move_up).setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: moveHandler.sendEmptyMessage(3); hideHighlight(); break;
                    case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL: moveHandler.sendEmptyMessage(0); showHighlightDelayed(); break;
                }
                return true;
            }
        });

        rootView.findViewById(R.id.move_right).setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: moveHandler.sendEmptyMessage(2); hideHighlight(); break;
                    case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL: moveHandler.sendEmptyMessage(0); showHighlightDelayed(); break;
                }
                return true;
            }
        });

        rootView.findViewById(R.id.move_down).setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: moveHandler.sendEmptyMessage(4); hideHighlight(); break;
                    case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL: moveHandler.sendEmptyMessage(0); showHighlightDelayed(); break;
                }
                return true;
            }
        });

        // Opens a dialog for the sticker's start and end times. The OK button passes both edited
        // arrays to RangeDialogListener, with updateRange as the callback.
        rootView.findViewById(R.id.ov_time).setOnClickListener(v -> {
            Sticker ov = ((ProjectEditor) owner).editorModel.activeOverlay;
            if (ov != null) {
                AppCompatActivity activityContext = ((ProjectEditor) owner).activity;
                // Applies a chosen range only when the editor model has a listener, and casts that
                // listener to EditorOverlayController.
                ValueCallback<LifeSpan> updateRange = newLifeSpan -> {
                    if (((ProjectEditor) owner).editorModel.listener != null) {
                        EditorOverlayController overlayController =
                            (EditorOverlayController) ((ProjectEditor) owner).editorModel.listener;
                        // the new range may not end after the end of the video
                        newLifeSpan.end = Math.min(newLifeSpan.end, overlayController.activity.player.getDuration());
                        OverlayTimeline timeline = overlayController.activity.frameListAdapterHolder;
                        // Looks for a sibling that the new range would overlap, first in direction
                        // -1 and then in direction 1. The result decides between re-placing the
                        // row and redrawing it in place.
                        Sticker overlap = timeline.findOverlappingSibling(ov, newLifeSpan, -1);
                        if (overlap == null) {
                            overlap = timeline.findOverlappingSibling(ov, newLifeSpan, 1);
                        }
                        // The old range is copied before its fields are overwritten, so the
                        // LayerOrderAction receives the prior values.
                        LifeSpan oldRange = ov.timeRange.copy();
                        ov.timeRange.start = newLifeSpan.start;
                        ov.timeRange.end = newLifeSpan.end;
                        LayerOrderAction action = new LayerOrderAction(ov, oldRange, timeline);
                        ((EditorListener) timeline.callback).onOverlayUpdated(ov, action);
                        // On overlap the sticker is removed from the timeline, re-added and
                        // re-highlighted. Otherwise only its existing range view, if any, is
                        // rebound.
                        if (overlap != null) {
                            boolean selected = true;
                            timeline.removeOverlay(ov);
                            timeline.addOverlay(ov);
                            timeline.setHighlighted(ov, selected);
                        } else {
                            SplitRangeView view = timeline.viewByOverlay.get(ov);
                            if (view != null) {
                                timeline.bindRangeView(view, ov);
                            }
                        }
                    }
                };

                LifeSpan range = ov.timeRange;
                View timePickerView = LayoutInflater.from(activityContext).inflate(R.layout.time_setup, null);
                // Splits milliseconds into parts by subtracting the larger units. For 3,723,450
                // ms: hours 1; total minutes 62, so minutes 2; total seconds 3723, so seconds 3;
                // millis 450.
                long startMs = range.start;
                LinearLayout startPart = timePickerView.findViewById(R.id.start_parent);
                int startHours = (int) TimeUnit.MILLISECONDS.toHours(startMs);
                long startMins = TimeUnit.MILLISECONDS.toMinutes(startMs);
                int startMinutes = (int) startMins - (startHours * 60);
                long startSec = TimeUnit.MILLISECONDS.toSeconds(startMs);
                int startSeconds = (int) (startSec - startMins * 60);
                int startMillis = (int) (startMs - startSec * 1000);
                int[] startTime = new int[] { startHours, startMinutes, startSeconds, startMillis };

                // Hours are shown as a fixed label and cannot be picked. Only minutes, seconds and
                // a ten-position fraction picker write into startTime.
                RecyclerView startMinutesPicker = EditorUtils.createSecondsPicker(activityContext, value -> EditorUtils.setMinutesAlias(startTime, value));
                RecyclerView startSecondsPicker = EditorUtils.createSecondsPicker(activityContext, value -> EditorUtils.setSecondsAlias(startTime, value));
                RecyclerView startCentisecondsPicker = EditorUtils.createValuePicker(activityContext, value -> EditorUtils.setCentiseconds(startTime, value), "%01.0f", 10);

                startPart.addView(EditorUtils.createNumberLabel(activityContext, startHours));
                startPart.addView(EditorUtils.createColonLabel(activityContext));
                startPart.addView(startMinutesPicker);
                startPart.addView(EditorUtils.createColonLabel(activityContext));
                startPart.addView(startSecondsPicker);
                startPart.addView(EditorUtils.createTextLabel(activityContext, "."));
                startPart.addView(startCentisecondsPicker);

                // The pickers open on the current values. The fraction picker takes millis / 100,
                // so 450 ms scrolls to position 4.
                startMinutesPicker.scrollToPosition(startMinutes);
                startSecondsPicker.scrollToPosition(startSeconds);
                startCentisecondsPicker.scrollToPosition(startMillis / 100);

                // The end time is broken down the same way as the start.
                long endMs = range.end;
                int endHours = (int) TimeUnit.MILLISECONDS.toHours(endMs);
                long endMins = TimeUnit.MILLISECONDS.toMinutes(endMs);
                int endMinutes = (int) endMins - (endHours * 60);
                long endSec = TimeUnit.MILLISECONDS.toSeconds(endMs);
                int endSeconds = (int) (endSec - endMins * 60);
                int endMillis = (int) (endMs - endSec * 1000);
                int[] endTime = new int[] { endHours, endMinutes, endSeconds, endMillis };

                LinearLayout endPart = timePickerView.findViewById(R.id.exit_parent);
                RecyclerView endMinutesPicker = EditorUtils.createSecondsPicker(activityContext, value -> EditorUtils.setMinutes(endTime, value));
                RecyclerView endSecondsPicker = EditorUtils.createSecondsPicker(activityContext, value -> EditorUtils.setSeconds(endTime, value));
                RecyclerView endCentisecondsPicker = EditorUtils.createValuePicker(activityContext, value -> EditorUtils.setCentisecondsAlias(endTime, value), "%01.0f", 10);

                endPart.addView(EditorUtils.createNumberLabel(activityContext, endHours));
                endPart.addView(EditorUtils.createColonLabel(activityContext));
                endPart.addView(endMinutesPicker);
                endPart.addView(EditorUtils.createColonLabel(activityContext));
                endPart.addView(endSecondsPicker);
                endPart.addView(EditorUtils.createTextLabel(activityContext, "."));
                endPart.addView(endCentisecondsPicker);

                endMinutesPicker.scrollToPosition(endMinutes);
                endSecondsPicker.scrollToPosition(endSeconds);
                endCentisecondsPicker.scrollToPosition(endMillis / 100);

                // Uses theme argument 0. Cancel has no listener and just closes the dialog, and
                // touches outside the dialog do not cancel it.
                new MaterialAlertDialogBuilder(activityContext, 0)
                    .setPositiveButton(R.string.gen_ok, new RangeDialogListener(startTime, endTime, updateRange))
                    .setNegativeButton(R.string.gen_cancel, null)
                    .setView(timePickerView)
                    .show()
                    .setCanceledOnTouchOutside(false);
            }
        });

        // Splits the sticker at the playhead into two consecutive stickers. This needs a model
        // listener and a playhead at least 100 ms inside the range on both sides.
        rootView.findViewById(R.id.ov_split).setOnClickListener(v -> {
            final Sticker o = ((ProjectEditor) owner).editorModel.activeOverlay;
            if (o != null && ((ProjectEditor) owner).editorModel.listener != null) {
                OverlayManager manager = ((ProjectEditor) owner).editorModel;
                long pos = ((ProjectEditor) manager.host).editorView.presentationTime;
                // Both pos − 100 and pos + 100 must lie within the range. With a range of 0 to
                // 5000 and the playhead at 4950, 5050 falls outside and nothing happens.
                if (o.timeRange.contains(pos + 100) && o.timeRange.contains(pos - 100)) {
                    manager.splitMode = true;
                    Sticker copy = manager.copyOverlay(o);
                    long end = o.timeRange.end;
                    // The original keeps start..pos and the copy takes pos + 2..end. end is read
                    // first because update overwrites it.
                    o.timeRange.update(o.timeRange.start, pos);
                    copy.timeRange.update(pos + 2, end);
                    // The copy becomes active. Then the original is removed, and both are inserted
                    // at index overlays.size(), the original first and the copy after it.
                    manager.setActive(copy, true, false);
                    manager.removeOverlay(o, true);
                    manager.insertOverlay(o, true, manager.overlays.size(), true);
                    manager.insertOverlay(copy, true, manager.overlays.size(), true);
                    // The listener is told the selection changed, with null as the first argument
                    // and the now active copy as the second.
                    if (manager.listener != null) {
                        ((EditorOverlayController) manager.listener).onSelectionChanged(null, manager.activeOverlay);
                    }
                }
            }
        });
    }
}
