/*
 * Maps small integer keys to Android PorterDuff transfer modes used for blending. The map is built
 * once in a static block and read through getBlendMode.
 */
package app.ui.colorpicker;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.SparseArray;

public class BlendModes {

    /**
     * The static block fills keys 0 to 6. A SparseArray keeps its keys sorted, so append stays
     * cheap when keys arrive in rising order, as they do here.
     */
    public static final SparseArray<PorterDuffXfermode> blendModes = new SparseArray<>(8);

    static {
        blendModes.append(0, new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        blendModes.append(1, new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        blendModes.append(2, new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));

        blendModes.append(3, new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        blendModes.append(4, new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        blendModes.append(5, new PorterDuffXfermode(PorterDuff.Mode.ADD));
        blendModes.append(6, new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Display names of the blend modes
        new SparseArray<String>() {
            {
                put(-1, "Normal");
                put(0, "Screen");
                put(1, "Multiply");

                put(3, "Darken");
                put(4, "Lighten");
                put(2, "Overlay");
                put(5, "Add");
            }
        };
    }

    /**
     * Returns null for any key that has no mode, such as -1 or 7.
     */
    public static PorterDuffXfermode getBlendMode(int mode) {
        return blendModes.get(mode);
    }
}
