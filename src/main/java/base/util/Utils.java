package base.util;

import android.content.Context;

import app.gl.param.Param;
import app.transition.TransitionType;

/**
 * Small shared helpers for transition parameters and screen sizes.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Fresh copies of the type's default params, each then set from the saved text value at the
     * same position. Null values, or fewer values than params, leave the remaining defaults as
     * they are; extra values are ignored.
     */
    public static Param[] parseParams(TransitionType type, String[] values) {
        Param[] params = type.createParams();
        if (params != null && values != null) {
            for (int i = 0; i < params.length && i < values.length; i++) {
                params[i].setValue(values[i]);
            }
        }
        return params;
    }

    /**
     * Rounds to nearest, e.g. 10dp at density 1.75 gives 18 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
