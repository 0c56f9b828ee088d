/*
 * Span that recolors its text and draws it as a round-joined outline of strokeWidth; a width of
 * zero or less instead makes the covered text fully transparent.
 */
package app.overlay.text;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * 文本描边
 */
public class StrokeSpan extends ForegroundColorSpan {
    public float strokeWidth;

    public StrokeSpan(int color, float strokeWidth) {
        super(color);
        this.strokeWidth = strokeWidth;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (strokeWidth <= 0) {
            ds.setAlpha(0);
        } else {
            ds.setAlpha(255);
            ds.setStyle(Paint.Style.STROKE);
            ds.setStrokeJoin(Paint.Join.ROUND);
            ds.setColor(getForegroundColor());
            ds.setStrokeWidth(strokeWidth);
        }
    }
}
