/*
 * Per-draw working state for rendering a text overlay. It holds the curve settings derived by
 * setProgress, the path and area the text is laid out on, measured bounds and width, and the fill
 * and stroke TextPaints with the resolved Typeface. The copy constructor duplicates this state for
 * independent edits. applyTypeface derives the styled Typeface from fontSpec and the bold and
 * italic flags.
 */
package app.overlay.text;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import app.font.FontItem;
import app.font.FontUtils;

public class TextRenderState {
    /** Percent */
    public int progress;
    /**
     * Derived by setProgress: true only when progress is above 50.
     */
    public boolean clockwise;
    /** Angle in degrees, at most 359 */
    public int angle;
    public Path path;
    public RectF area;
    
    public float letterSpacing;
    public float baselineShift;

    public Rect bounds;
    public float textWidth;
    
    public FontItem fontSpec;
    public Typeface typeface;  
    public TextPaint fillPaint, strokePaint;
    public int alignment;
    public String text;
    public int lineCount;
    public int colorIndex;
    public int shadowMode;

    public boolean bold, italic;
    public TextRenderState() {
        super();
        this.progress = 50;
        this.clockwise = true;
        this.angle = 0;
        this.path = new Path();
        this.area = new RectF();
        this.bounds = new Rect();
        this.colorIndex = -1;
        this.shadowMode = 0;
        this.fillPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Duplicates path, bounds, both paints and fontSpec, so edits to the copy leave the source
     * alone. area starts empty and typeface is left null, so applyTypeface reloads it from
     * fontSpec.
     */
    public TextRenderState(TextRenderState other) {
        super();
        this.area = new RectF();
        this.progress = other.progress;
        this.clockwise = other.clockwise;
        this.angle = other.angle;
        this.letterSpacing = other.letterSpacing;
        this.baselineShift = other.baselineShift;

        this.path = new Path(other.path);
        this.text = other.text;
        this.bounds = new Rect(other.bounds);
        this.textWidth = other.textWidth;
        this.fillPaint = new TextPaint(other.fillPaint);
        this.strokePaint = new TextPaint(other.strokePaint);
        this.alignment = other.alignment;
        if (other.fontSpec != null) {
            this.fontSpec = other.fontSpec.copy();
        }
        this.bold = other.bold;
        this.italic = other.italic;
        this.colorIndex = other.colorIndex;
        this.shadowMode = other.shadowMode;
        this.lineCount = other.lineCount;
    }

    /**
     * Maps 0..100 linearly onto -360..360 degrees, keeping the sign as clockwise and the magnitude
     * as angle, capped at 359. For example, 50 gives angle 0 with clockwise false, and 75 gives
     * 180 clockwise. Both 0 and 100 give 359, the first counterclockwise.
     */
    public void setProgress(int newPerc) {
        this.progress = newPerc;
        this.angle = (int) (720F * this.progress / 100F) - 360;
        this.clockwise = this.angle > 0;
        this.angle = Math.abs(this.angle);
        if(this.angle == 360){
            this.angle = 359;
        }
    }

    public boolean isCustomized() {
        return this.progress != 50;
    }

    /**
     * Loads the base typeface from fontSpec only when none is cached, then replaces it with the
     * variant for bold and italic. A later call starts from that already-styled typeface.
     */
    public final void applyTypeface() {
        if (this.typeface == null) {
            this.typeface = FontUtils.getTypeface(fontSpec);
        }
        if (this.bold && this.italic) {
            this.typeface = Typeface.create(this.typeface, Typeface.BOLD_ITALIC);
        } else if (this.italic) {
            this.typeface = Typeface.create(this.typeface, Typeface.ITALIC);
        } else if (this.bold) {
            this.typeface = Typeface.create(this.typeface, Typeface.BOLD);
        } else {
            this.typeface = Typeface.create(this.typeface, Typeface.NORMAL);
        }
    }

}
