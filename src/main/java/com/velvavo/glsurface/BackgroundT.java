package com.velvavo.glsurface;

import androidx.annotation.Keep;

/**
 * Internal enum to differentiate different type of backgrounds
 */
@Keep
public enum BackgroundT {
    COLOR,
    GRAD_BITMAP,
    IMAGE_BITMAP,
    SELF;

    /**
     * Decimal string of the int, negative for opaque colors; setupBackgroundData parses it back
     * with Integer.parseInt.
     */
    public static String color(int color) {
        return String.valueOf(color);
    }
}
