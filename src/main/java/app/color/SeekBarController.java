/*
 * Wraps an inflated slider layout with plus and minus buttons that keep changing the value while
 * held. Dragging the seek bar reports through the delegate, which copies the absolute position
 * into value. Holding a button posts a repeating message to repeatHandler whose what field is the
 * signed step. Both paths forward changes to listener. During a hold, a floating label placed over
 * the pressed button shows the current value and animates out on release.
 */
package app.color;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvavo.videoeditor.OverlayParentView;
import com.velvavo.videoeditor.R;
import com.solsavex.addtext.ui.EditorSeekBar;

import app.util.LogMessage;
import app.editor.OverlayLabel;

public class SeekBarController {

    public final EditorSeekBar seekBar;

    /**
     * Current slider position, updated by both drags and button repeats; as a field it starts at 0
     * until the first change.
     */
    public int value;

    /**
     * Change per repeat tick: plus posts stepSize and minus posts -stepSize as the message's what
     * field, so its sign picks the direction.
     */
    public int stepSize = 2;

    public EditorSeekBar.ProgressListener listener;

    public OverlayParentView.OverlayHandle overlayListener;

    /**
     * Each message applies msg.what as a delta and reposts itself every 50 ms until release or
     * until the next step would leave the range. With stepSize 2 and value 96 it goes to 98, then
     * 100, then stops; from 99 it stays at 99, because 101 is out of range.
     */
    public Handler repeatHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (value + msg.what < seekBar.getMin() || value + msg.what > seekBar.max) {
                return; // the value stays within the slider's range
            }
            value += msg.what;
            seekBar.updateProgress(value, false);
            if (listener != null) {
                // The step, not a slider position, is passed as the first argument here.
                listener.onProgressChanged(msg.what, value);
            }
            repeatHandler.sendMessageDelayed(repeatHandler.obtainMessage(msg.what), 50);
            if (overlayListener != null) {
                ((OverlayLabel) overlayListener).setLabelText(String.valueOf(value), anchorX);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    public SeekBarController(ViewGroup container, boolean centerAnchored) {
        View view = LogMessage.inflate(container, R.layout.l_slider, container, false);
        seekBar = view.findViewById(R.id.seek_bar);
        // When centerAnchored is true the range is 0..100; otherwise it is -100..100.
        seekBar.min = centerAnchored ? 0 : -100;
        seekBar.max = 100;
        seekBar.setDelegate(new EditorSeekBar.ProgressListener() {
            @Override
            public void onTouchReleased() {
                if (listener != null) {
                    listener.onTouchReleased();
                }
            }

            @Override
            public void onProgressChanged(int progress, int absolute) {
                value = absolute;
                if (listener != null) {
                    listener.onProgressChanged(progress, absolute);
                }
            }
        });
        ImageView minus = view.findViewById(R.id.minus_id);
        ImageView plus = view.findViewById(R.id.plus_id);
        plus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    repeatHandler.sendMessageDelayed(repeatHandler.obtainMessage(stepSize), 50);
                    Rect absoluteRect = new Rect();
                    v.getGlobalVisibleRect(absoluteRect);
                    // Screen x of the button's center, used to place the label; it must be set
                    // before showOverlay reads it.
                    anchorX = absoluteRect.left + v.getWidth() / 2;
                    showOverlay(SeekBarController.this, v);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Both signs are removed, so a release clears any pending tick from either
                    // button.
                    repeatHandler.removeMessages(stepSize);
                    repeatHandler.removeMessages(-stepSize);
                    if (overlayListener != null) {
                        ((OverlayLabel) overlayListener).animateOut();
                        overlayListener = null;
                    }
                }
                // Returning true consumes the gesture, so its later UP or CANCEL that stops the
                // repeat is delivered here.
                return true;
            }
        });
        minus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    repeatHandler.sendMessageDelayed(repeatHandler.obtainMessage(-stepSize), 50);
                    Rect absoluteRect = new Rect();
                    v.getGlobalVisibleRect(absoluteRect);
                    anchorX = absoluteRect.left + v.getWidth() / 2;
                    showOverlay(SeekBarController.this, v);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    repeatHandler.removeMessages(stepSize);
                    repeatHandler.removeMessages(-stepSize);
                    if (overlayListener != null) {
                        ((OverlayLabel) overlayListener).animateOut();
                        overlayListener = null;
                    }
                }
                return true;
            }
        });
        container.addView(view);
    }

    public int anchorX;

    /**
     * Creates the label only once per hold; if the root view has no overlay parent, no label is
     * shown. The handle is cast to OverlayLabel, so addFloatingView must return one.
     */
    public static void showOverlay(SeekBarController controller, View v) {
        if (controller.overlayListener == null) {
            OverlayParentView globalParent = v.getRootView().findViewById(R.id.view_overlays_parent);
            if (globalParent != null) {
                controller.overlayListener = globalParent.addFloatingView(v);
                ((OverlayLabel) controller.overlayListener).setLabelText(
                        String.valueOf(controller.value), controller.anchorX);
            }
        }
    }
}
