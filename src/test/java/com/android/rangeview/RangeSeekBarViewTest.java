/*
 * Checks the two-thumb range bar's limits under touch. A bar 1000 px wide is laid out, drawn and
 * given a minimum range as a fraction of the track. It is then dragged with synthetic events, and
 * the range reported on release is compared.
 */
package com.android.rangeview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.AppTest;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarViewTest extends AppTest {

    /**
     * Last range passed to onRangeReleased, as fractions of the track from 0 to 1.
     */
    float[] released;

    RangeSeekBarView bar(float minFactor) {
        RangeSeekBarView bar = new RangeSeekBarView(RuntimeEnvironment.getApplication());
        // Laid out at 1000 × 60 and drawn once before the minimum factor and listener are set.
        bar.layout(0, 0, 1000, 60);
        bar.draw(new Canvas(Bitmap.createBitmap(1000, 60, Bitmap.Config.ARGB_8888)));
        bar.setMinValueFactor(minFactor);
        bar.listener = new RangeSeekBarView.RangeSeekBarListener() {
            @Override public void onRangeChanged(float left, float right) { }
            @Override public void onRangeReleased(float left, float right) { released = new float[]{left, right}; }
        };
        return bar;
    }

    static void drag(RangeSeekBarView bar, float from, float... to) {
        long t = SystemClock.uptimeMillis();
        // Every event has y = 30, the bar's vertical middle, and one timestamp; the up event
        // repeats the last x.
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 30, 0));
        float x = from;
        for (float next : to) {
            bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x = next, 30, 0));
        }
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 30, 0));
    }

    /** TrimPanel sets one second of the clip as the minimum: 1000/20000 of the bar. */
    @Test
    public void thumbsStopAtTheMinimumRange() {
        RangeSeekBarView bar = bar(1000f / 20000);
        // The right thumb dragged from 1000 to 0 stops 0.05 of the track to the right of the left
        // thumb at 0.
        drag(bar, 1000, 990, 0);
        assertEquals(0f, released[0], 1e-4);
        assertEquals(0.05f, released[1], 1e-4);

        bar = bar(1000f / 20000);
        // The left thumb dragged to 1000 stops 0.05 to the left of the right thumb at 1.
        drag(bar, 0, 10, 1000);
        assertEquals(0.95f, released[0], 1e-4);
        assertEquals(1f, released[1], 1e-4);
    }

    /** The first move of a thumb near the end of the track, outward: the range stays on the track. */
    @Test
    public void aThumbDraggedOutwardStopsAtTheEndOfTheTrack() {
        RangeSeekBarView bar = bar(0);
        // 10 px past either end clamps the range to 1 or to 0.
        drag(bar, 1000, 1010);
        assertEquals(1f, released[1], 1e-4);
        drag(bar, 0, -10);
        assertEquals(0f, released[0], 1e-4);
    }

    @Test
    public void withoutAMinimumTheThumbsMayMeet() {
        RangeSeekBarView bar = bar(0);
        // With no minimum, the right thumb dragged to 0 ends where the left thumb is.
        drag(bar, 1000, 990, 400, 0);
        assertEquals(released[0], released[1], 1e-4);
    }
}
