package app.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small shared helpers.
 */
public final class LogMessage {

    private LogMessage() {
    }

    /** Joins two strings. */
    public static String join(String first, String second) {
        return first + second;
    }

    /** Inflates a layout with the inflater of the context view's context. */
    public static View inflate(ViewGroup contextView, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(contextView.getContext()).inflate(layout, root, attachToRoot);
    }
}
