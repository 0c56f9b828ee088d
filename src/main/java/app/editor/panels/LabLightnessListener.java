package app.editor.panels;

import android.graphics.Color;

import app.ui.recycler.SelectableListAdapter;
import app.text.common.util.ColorMath;
import app.overlay.text.Sticker;
import app.overlay.EditorSeekBarAdapter;

/**
 * Listener for the lightness EditorSeekBar.
 * Converts the selected color to CIE LAB, shifts L* by the progress value,
 * converts back to sRGB, pulls the result toward gray by the gray-shade value,
 * applies the opacity and passes the color to the callback.
 */
public class LabLightnessListener extends EditorSeekBarAdapter {
    /**
     * colorSource must yield Integer items, since the selected item is unboxed as the base color.
     */
    public final ColorAdapter colorSource;
    public final ColorPanelBinder.ColorState colorState;
    public final ColorPanelBinder.PanelViews views;
    public final int[] colorOut;
    public final SelectableListAdapter.SelectionListener listener;
    public final Sticker owner;

    public LabLightnessListener(ColorPanelBinder binder, ColorAdapter adapter,
                                ColorPanelBinder.ColorState state, ColorPanelBinder.PanelViews pv,
                                int[] colorOutRef, SelectableListAdapter.SelectionListener listener,
                                Sticker owner) {
        this.colorSource = adapter;
        this.colorState  = state;
        this.views       = pv;
        this.colorOut    = colorOutRef;
        this.listener    = listener;
        this.owner       = owner;
    }

    @Override
    public void onTouchReleased() {
        owner.defaultRenderer.enabled = true;
    }

    @Override
    public void onProgressChanged(int source, int progress) {
        // nothing to adjust without a selected color
        if (colorSource.getSelectedItem() == null) return;

        // record the new lightness value so other panel interactions read the correct state
        colorState.lightness = progress;

        // convert the selected color to CIE LAB and apply the lightness offset
        int base = (Integer) colorSource.getSelectedItem();
        // The shift is the raw progress value, added to L* as is.
        int shift = colorState.lightness;

        // reuse thread-local lab arrays to avoid per-tick allocation
        double[] rgb = ColorMath.labBuffer.get();
        // The first call on a thread creates the buffer. It is overwritten on every call, so its
        // contents are only valid within this call.
        if (rgb == null) { rgb = new double[3]; ColorMath.labBuffer.set(rgb); }
        androidx.core.graphics.ColorUtils.colorToLAB(base, rgb);
        // L* is clamped to 0..100; e.g. L* 90 with a shift of 25 gives 100, and 10 with -25 gives
        // 0.
        rgb[0] = Math.max(Math.min(100, rgb[0] + shift), 0);
        double L2 = rgb[0];
        double A = rgb[1];
        double B = rgb[2];

        // convert LAB to XYZ
        double[] xyz = ColorMath.xyzBuffer.get();
        if (xyz == null) { xyz = new double[3]; ColorMath.xyzBuffer.set(xyz); }
        double var = (L2 + 16) / 116;
        double x = var + A / 500;
        double z = var - B / 200;
        double vx = Math.pow(x, 3.0);
        // Below the cube threshold the linear segment is used, so small values are not cubed.
        double xq = (vx > 0.008856) ? vx : (x * 116 - 16) / 903.3;
        // This threshold equals 903.3 × 0.008856 ≈ 7.9996, so Y switches branch at the same point
        // as X and Z.
        double yq = (L2 > 7.9996247999999985) ? Math.pow(var, 3.0) : (L2 / 903.3);
        vx = Math.pow(z, 3.0);
        double zq = (vx > 0.008856) ? vx : (z * 116 - 16) / 903.3;
        // Scaling by the reference white puts XYZ on a 0..100 scale, which the division by 100
        // below undoes.
        xyz[0] = xq * 95.047;
        xyz[1] = yq * 100.0;
        xyz[2] = zq * 108.883;
        // convert XYZ back to sRGB
        xq = xyz[0];
        yq = xyz[1];
        zq = xyz[2];
        var = xq * 3.2406 + yq * -1.5372 + zq * -0.4986;
        A = xq * -0.9689 + yq * 1.8758 + zq * 0.0415;
        B = xq * 0.0557 + yq * -0.204 + zq * 1.057;
        var = var / 100;
        A = A / 100;
        B = B / 100;
        // The exponent 0.41666… is 1/2.4. Values ≤ 0.0031308, negatives included, take the linear
        // branch; e.g. 0.5 → 1.055 × 0.5^(1/2.4) − 0.055 ≈ 0.735.
        var = (var > 0.0031308) ? (1.055 * Math.pow(var, 0.4166666666666667) - 0.055) : (12.92 * var);
        A = (A > 0.0031308) ? (1.055 * Math.pow(A, 0.4166666666666667) - 0.055) : (12.92 * A);
        B = (B > 0.0031308) ? (1.055 * Math.pow(B, 0.4166666666666667) - 0.055) : (12.92 * B);
        int cidx = Color.rgb(
            ColorMath.constrain((int) Math.round(var * 255.0), 0, 255),
            ColorMath.constrain((int) Math.round(A * 255.0), 0, 255),
            ColorMath.constrain((int) Math.round(B * 255.0), 0, 255));

        // apply gray-shade desaturation if active
        if (colorState.gray > 0) {
            int[] comp = {Color.red(cidx), Color.green(cidx), Color.blue(cidx)};
            // The divisor 101 keeps the ratio below 1 for gray ≤ 100. E.g. gray 50 moves a channel
            // of 228 by (int)(−100 × 0.495) = −49 to 179, since casts truncate toward zero.
            float ratio = colorState.gray * 1.0F / 101;
            cidx = Color.rgb(
                comp[0] + (int)((128 - comp[0]) * ratio),
                comp[1] + (int)((128 - comp[1]) * ratio),
                comp[2] + (int)((128 - comp[2]) * ratio));
        }

        // update the lightness label and apply the adjusted color
        views.txtLightness.setText(String.valueOf(progress));
        // Opacity is applied last, after the gray pull.
        colorOut[0] = ColorMath.applyAlpha(colorState.opacity, cidx);
        listener.onSelectionChanged(colorOut[0]);
        owner.defaultRenderer.enabled = false;
    }
}
