/*
 * Switches the host window's soft input mode to pan while a view is attached and back to resize
 * when it detaches. On detach, if element 0 of the shared flags is true, it delivers the picker's
 * current color as a final selection.
 */
package app.ui.colorpicker;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.jaredrummler.android.colorpicker.ColorPickerView;

public class SoftInputAttachListener implements View.OnAttachStateChangeListener {

    public final View anchorView;
    public final ColorPickerView picker;
    public final ExtendedSelectionListener callback;
    public final boolean[] applyFlags;
    public final Context context;

    public SoftInputAttachListener(Context context,
                                   View anchorView,
                                   boolean[] applyFlags,
                                   ExtendedSelectionListener callback,
                                   ColorPickerView picker) {
        this.context         = context;
        this.anchorView      = anchorView;
        this.applyFlags      = applyFlags;
        this.callback        = callback;
        this.picker          = picker;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // context must be an Activity; any other Context makes the cast throw ClassCastException.
        Activity activity = (Activity) context;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    @Override
    public void onViewDetachedFromWindow(View v) {
        ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // After this, anchorView no longer calls this listener, so a later re-attach does not set
        // pan mode again.
        anchorView.removeOnAttachStateChangeListener(this);
        if (applyFlags[0])
            callback.onItemSelected(picker.getColor());
    }
}
