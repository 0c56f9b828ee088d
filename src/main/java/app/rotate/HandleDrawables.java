/*
 * Builds the shared look of overlay handles: a white fill paint, a half-transparent black stroke
 * paint 3 px wide, vector handle icons loaded through the application context, and handle radii
 * read from dimension resources. Each icon's bounds put it on a fixed side of the canvas origin,
 * so a caller can translate the canvas to a handle point and draw. The size fields copy each
 * icon's intrinsic width and height.
 */
package app.rotate;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.core.BaseApplication;
import com.velvavo.videoeditor.R;

public class HandleDrawables {
    /**
     * Static slot for one shared instance; the constructor does not assign it.
     */
    public static HandleDrawables sharedInstance;
    public final float scaleRadius;
    public final float scaleAltRadius;
    public final float rotateRadius;
    public final float actionRadius;
    public final float altOverlaySize;
    public Paint fillPaint, strokePaint;
    public final PointF resizeSize, loopSize, verticalArrowSize, horizontalArrowSize, closeSize, pencilSize;
    public final PointF wrapSize;
    public Matrix matrix = new Matrix();

    public Drawable resizeIcon;
    public Drawable verticalArrowIcon;
    public Drawable horizontalArrowIcon;
    public Drawable loopIcon;
    public Drawable closeIcon;
    public Drawable pencilIcon;
    public Drawable wrapIcon;
    public Drawable ovalIcon;


    public HandleDrawables() {
        Resources res = BaseApplication.appContext.getResources();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setAlpha(128);
        strokePaint.setStrokeWidth(3);
        // Bounds (0, 0, w, h) put the resize icon right of and below the origin.
        resizeIcon = VectorDrawableCompat.create(res, R.drawable.ic_resize_24dp, null);
        if (resizeIcon != null)
            resizeIcon.setBounds(0, 0, resizeIcon.getIntrinsicWidth(), resizeIcon.getIntrinsicHeight());
        verticalArrowIcon = VectorDrawableCompat.create(res, R.drawable.ic_compare_arrows_vertical_handle_24dp, null);
        // Centred horizontally and sitting above the origin; a 24 px icon spans x -12..12 and y
        // -24..0.
        if (verticalArrowIcon != null)
            verticalArrowIcon.setBounds(-verticalArrowIcon.getIntrinsicWidth() / 2, -verticalArrowIcon.getIntrinsicHeight(),
                                        verticalArrowIcon.getIntrinsicWidth() / 2,
                                        0);
        horizontalArrowIcon = VectorDrawableCompat.create(res, R.drawable.ic_compare_arrows_horizontal_handle_24dp, null);
        // Left of the origin and centred vertically on it.
        if (horizontalArrowIcon != null)
            horizontalArrowIcon.setBounds(-horizontalArrowIcon.getIntrinsicWidth(),
                                          -horizontalArrowIcon.getIntrinsicHeight() / 2, 0,
                                          horizontalArrowIcon.getIntrinsicHeight() / 2);
        loopIcon = VectorDrawableCompat.create(res, R.drawable.ic_loop_handle_24dp, null);
        // Right of and above the origin.
        if (loopIcon != null)
            loopIcon.setBounds(0, -loopIcon.getIntrinsicHeight(), loopIcon.getIntrinsicWidth(), 0);
        closeIcon = VectorDrawableCompat.create(res, R.drawable.ic_close_handle_stroked_24dp, null);
        // Left of and above the origin, so its bottom-right corner sits on the handle point.
        if (closeIcon != null)
            closeIcon.setBounds(-closeIcon.getIntrinsicWidth(), -closeIcon.getIntrinsicHeight(), 0, 0);
        pencilIcon = VectorDrawableCompat.create(res, R.drawable.ic_pencil_outline_handle_24dp, null);
        // Left of and below the origin.
        if (pencilIcon != null)
            pencilIcon.setBounds(-pencilIcon.getIntrinsicWidth(), 0, 0, pencilIcon.getIntrinsicHeight());
        wrapIcon = VectorDrawableCompat.create(res, R.drawable.ic_wrap_stick_24dp, null);
        // Right of the origin and centred vertically, with integer division halving the height.
        if (wrapIcon != null)
            wrapIcon.setBounds(0, -wrapIcon.getIntrinsicHeight()/2, wrapIcon.getIntrinsicWidth(), wrapIcon.getIntrinsicHeight()/2);

        ovalIcon = ContextCompat.getDrawable(BaseApplication.appContext, R.drawable.oval_reddish);
        // The oval takes the wrap icon's rectangle rather than its own size, so wrapIcon must have
        // loaded before this line.
        if (ovalIcon != null)
            ovalIcon.setBounds(0, -wrapIcon.getIntrinsicHeight()/2, wrapIcon.getIntrinsicWidth(), wrapIcon.getIntrinsicHeight()/2);

        // getDimension returns float pixels already scaled for the screen density.
        scaleRadius = res.getDimension(R.dimen.handle_scale_handle_radius);
        scaleAltRadius = res.getDimension(R.dimen.handle_scale_handle_alt_radius);
        rotateRadius = res.getDimension(R.dimen.handle_rotate_handle_radius);
        res.getDimension(R.dimen.handle_distort_handle_inside_radius);
        res.getDimension(R.dimen.handle_distort_handle_outside_radius);
        actionRadius = res.getDimension(R.dimen.handle_action_default_radius);
        res.getDimension(R.dimen.handle_wrap_touch_area_rect_width);
        altOverlaySize = res.getDimension(R.dimen.handle_alt_handling_overlay_size);

        // These reads use every icon without a null check, so each vector resource must load; the
        // checks above only guard the setBounds calls.
        resizeSize = new PointF(resizeIcon.getIntrinsicWidth(), resizeIcon.getIntrinsicHeight());
        loopSize = new PointF(loopIcon.getIntrinsicWidth(), loopIcon.getIntrinsicHeight());
        verticalArrowSize = new PointF(verticalArrowIcon.getIntrinsicWidth(), verticalArrowIcon.getIntrinsicHeight());
        horizontalArrowSize = new PointF(horizontalArrowIcon.getIntrinsicWidth(),
                                         horizontalArrowIcon.getIntrinsicHeight());
        closeSize = new PointF(closeIcon.getIntrinsicWidth(), closeIcon.getIntrinsicHeight());
        pencilSize = new PointF(pencilIcon.getIntrinsicWidth(), pencilIcon.getIntrinsicHeight());
        new PointF(0, 0);
        wrapSize = new PointF(wrapIcon.getIntrinsicWidth(), wrapIcon.getIntrinsicHeight());
    }
}
