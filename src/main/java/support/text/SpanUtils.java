package support.text;

import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.StyleSpan;

/**
 * Span and layout helpers for the text overlay.
 */
public final class SpanUtils {

    private SpanUtils() {
    }

    /** Removes every span of the given type (and its subclasses) from text. */
    public static void removeSpans(Spannable text, Class<?> type) {
        Object[] spans = text.getSpans(0, text.length(), type);
        for (Object span : spans) {
            text.removeSpan(span);
        }
    }

    /** Removes the bold StyleSpans. */
    public static void removeBoldSpans(Spannable text) {
        removeStyleSpans(text, Typeface.BOLD);
    }

    /** Removes the italic StyleSpans. */
    public static void removeItalicSpans(Spannable text) {
        removeStyleSpans(text, Typeface.ITALIC);
    }

    private static void removeStyleSpans(Spannable text, int style) {
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        for (StyleSpan span : spans) {
            if (span.getStyle() == style) {
                text.removeSpan(span);
            }
        }
    }

    /**
     * Lays text out at width with the given extra line spacing (in pixels) and multiplier;
     * justify spreads the words of each full line to the width (Android 8 and later).
     */
    public static StaticLayout buildLayout(CharSequence text, int width, TextPaint paint, Layout.Alignment alignment,
                                           float spacingAdd, float spacingMult, boolean justify) {
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(0, width))
                .setAlignment(alignment != null ? alignment : Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(true);
        if (justify && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        return builder.build();
    }
}
