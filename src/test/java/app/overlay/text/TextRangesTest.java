/*
 * Checks how a text overlay keeps per-character style ranges for fill, highlight, stroke and bold.
 * Setting a range splits or merges runs, and a query reports one value only when the whole span
 * agrees. setText trims or extends the per-character data, and the style survives a Parcel round
 * trip. Ranges are half-open: red on 0..2 ends where the next run starts, at 2.
 */
package app.overlay.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Parcel;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.geometry.ElementTransform;
import app.geometry.FitTransform;
import testing.AppTest;

/** Per-character styles of a text overlay: colour, stroke and flag ranges follow edits of the text. */
@RunWith(RobolectricTestRunner.class)
public class TextRangesTest extends AppTest {

    /** A text as the text tool makes it: empty, white, then typed. */
    static TextOverlay typed(String text) {
        // The fill is set on 0..1 while the text is empty, and setText spreads it to each typed
        // character, so typed text starts all white.
        TextOverlay overlay = new TextOverlay("", new ElementTransform(new FitTransform()), new TextOverlayStyle());
        overlay.setFillColorRange(Color.WHITE, 0, 1);
        overlay.setText(text);
        return overlay;
    }

    static int[] bounds(Range... ranges) {
        // Flattens ranges to start, end pairs so a whole range list is compared in one array
        // assertion.
        int[] out = new int[ranges.length * 2];
        for (int i = 0; i < ranges.length; i++) {
            out[2 * i] = ranges[i].start;
            out[2 * i + 1] = ranges[i].end;
        }
        return out;
    }

    @Test
    public void fillColourRangesSplitAndFollowTheTextAsItShrinksAndGrows() {
        TextOverlay overlay = typed("Hello");
        assertEquals(Color.WHITE, overlay.state.fillColor.uniformColor(0, 5));
        // Red on 0..2 splits the white run into [0,2) red and [2,5) white, so 0..5 has no single
        // colour and uniformColor gives EMPTY_COLOR.
        overlay.setFillColorRange(Color.RED, 0, 2);
        ColorRanges fill = overlay.state.fillColor;
        assertEquals(2, fill.ranges.length);
        assertEquals(Color.RED, (int) fill.ranges[0].color);
        assertEquals(2, fill.ranges[1].start);
        assertEquals(ColorRanges.EMPTY_COLOR.intValue(), fill.uniformColor(0, 5));
        assertEquals(Color.RED, fill.uniformColor(2, 0)); // bounds in either order
        ForegroundColorSpan[] spans = overlay.spannableText.getSpans(0, 2, ForegroundColorSpan.class);
        assertTrue(spans.length > 0);
        // The OR sets the alpha byte to full, so only the span's RGB is compared with opaque red.
        assertEquals(Color.RED, spans[0].getForegroundColor() | 0xFF000000);

        // Shrinking to three characters keeps one colour per character and cuts the white run to
        // [2,3).
        overlay.setText("Hel");
        assertEquals(3, fill.colors.size());
        assertEquals(3, fill.ranges[1].end);
        // Growing appends the colour of the last character.
        overlay.setText("Hello!!");
        // "Hel" ends in white, so the four new characters are white and 2..7 reads as one white
        // span.
        assertEquals(Color.WHITE, fill.uniformColor(2, 7));
        assertEquals(Color.RED, fill.uniformColor(0, 2));
    }

    /** A mixed highlight moved onto a part (the range tool's move) leaves that part unhighlighted. */
    @Test
    public void aMixedHighlightMovedOntoAPartLeavesItWithoutHighlight() {
        TextOverlay overlay = typed("Hello");
        overlay.setHighlightColorRange(Color.RED, 0, 2);
        ColorRanges highlight = overlay.state.highlightColor;
        // uniformColor(0, 5) over red plus no highlight is EMPTY_COLOR, so writing it onto 2..5
        // unsets that part and leaves only [0,2).
        overlay.setHighlightColorRange(highlight.uniformColor(0, 5), 2, 5);
        assertArrayEquals(new int[] {0, 2}, bounds(highlight.ranges));
        // The highlight opacity slider at 64.
        overlay.setTextColorRange(64, 0, 5);
        assertArrayEquals(new int[] {0, 2}, bounds(highlight.ranges));
        // 64 is 0x40, which becomes the alpha byte of the red highlight while its RGB stays.
        assertEquals(0x40FF0000, (int) highlight.ranges[0].color);
    }

    @Test
    public void strokeRangesKeepOneWidthPerRunAndClear() {
        TextOverlay overlay = typed("Hello");
        assertEquals(0, overlay.state.stroke.maxLevel());
        // Red stroke at level 8 over 1..3 makes a single run.
        overlay.setStrokeRange(Color.RED, 8, 1, 3);
        SpanList stroke = overlay.state.stroke;
        assertEquals(1, stroke.ranges.length);
        assertEquals(8, stroke.sharedLevelIn(1, 3));
        // Character 0 has no stroke, so 0..3 shares no level and the answer is -1; reversed bounds
        // 3, 1 are accepted.
        assertEquals(-1, stroke.sharedLevelIn(0, 3));
        assertEquals(Color.RED, stroke.sharedValueIn(3, 1));
        // A new width on 2..3 splits the run into [1,2) at 8 and [2,3) at 4, and maxLevel reports
        // the larger, 8.
        overlay.setStrokeWidthRange(4, 2, 3);
        assertEquals(2, stroke.ranges.length);
        assertEquals(8, stroke.maxLevel());
        overlay.clearStrokeRange(0, 5);
        assertEquals(0, stroke.maxLevel());
        assertTrue(stroke.isRangeEmpty(0, 5));
    }

    @Test
    public void boldFlagsCoverOnlyTheirRangeAndSurviveAParcel() {
        TextOverlay overlay = typed("Hello");
        overlay.setBoldRange(true, 0, 2);
        overlay.setBoldRange(true, 4, 5);
        FlagRanges bold = overlay.state.bold;
        assertArrayEquals(new int[] {0, 2, 4, 5}, bounds(bold.ranges));
        assertTrue(bold.isRangeSet(0, 2));
        // Character 2 is not bold, so 0..3 is not fully set, and the empty range 2..2 counts as
        // unset.
        assertFalse(bold.isRangeSet(0, 3));
        assertFalse(bold.isRangeSet(2, 2));

        Parcel parcel = Parcel.obtain();
        overlay.state.writeToParcel(parcel, 0);
        // Rewinds the parcel so that CREATOR reads from the first byte written.
        parcel.setDataPosition(0);
        TextOverlayStyle restored = TextOverlayStyle.CREATOR.createFromParcel(parcel);
        assertArrayEquals(bounds(bold.ranges), bounds(restored.bold.ranges));
        // The restored fill keeps one colour for each of the five characters of "Hello".
        assertEquals(5, restored.fillColor.colors.size());
        assertEquals(Color.WHITE, restored.fillColor.uniformColor(0, 5));
        parcel.recycle();
    }
}
