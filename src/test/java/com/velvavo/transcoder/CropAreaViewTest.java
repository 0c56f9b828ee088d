/*
 * Tests CropAreaView's crop rectangle on a view sized 1600 by 900 plus twice the side padding.
 * Each test sets a ratio with setActualRect and checks the crop's ratio, size or centre. Some
 * tests also drive resizeCorner and move, then check that a locked ratio holds and the crop stays
 * within getAvailableBounds.
 */
package com.velvavo.transcoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.AppTest;

@RunWith(RobolectricTestRunner.class)
public class CropAreaViewTest extends AppTest {

    CropAreaView view() {
        CropAreaView view = new CropAreaView(RuntimeEnvironment.getApplication());
        // The rounded padding is added on both sides, so the space inside it is 1600 by 900
        // pixels, wider than tall.
        int pad = Math.round(view.getSidePadding());
        view.layout(0, 0, 1600 + 2 * pad, 900 + 2 * pad);
        return view;
    }

    /** A preset ratio gives the largest rectangle of that ratio, centred in the video. */
    @Test
    public void presetRatioFillsTheVideoAtThatRatio() {
        CropAreaView view = view();
        RectF area = view.getAvailableBounds();
        view.setActualRect(1f);
        assertEquals(1f, view.getAspectRatio(), 1e-3);
        // In a wider-than-tall area a 1:1 crop is limited by height: for 1600 by 900 it is 900 by
        // 900, centred horizontally.
        assertEquals(area.height(), view.getCropHeight(), 1e-3);
        assertEquals(area.centerX(), view.getCropCenterX(), 1e-3);

        view.setActualRect(0.5625f);
        assertEquals(0.5625f, view.getAspectRatio(), 1e-3);
        // Ratio 0 is the free case, where the crop covers the whole available area.
        view.setActualRect(0f);
        assertEquals(area, view.cropBounds);
    }

    /** Dragging a corner keeps a locked ratio and the video's bounds; moving stays inside them. */
    @Test
    public void dragsKeepTheLockedRatioInsideTheVideo() {
        CropAreaView view = view();
        RectF area = view.getAvailableBounds();
        view.setLockedAspectRatio(1f);
        view.setActualRect(1f);
        // The corner with index 2 is dragged to 500 px right of the area and 300 px above its
        // bottom; the locked 1:1 ratio and the area bounds must both survive this.
        view.resizeCorner(2, area.right + 500, area.bottom - 300);
        assertEquals(1f, view.getAspectRatio(), 1e-3);
        assertTrue(area.contains(view.cropBounds));

        view.setLockedAspectRatio(0f);
        // With the lock off, the same corner pulled to the right edge gives a crop wider than
        // tall.
        view.resizeCorner(2, area.right, area.bottom - 300);
        assertTrue(view.getAspectRatio() > 1f);
        // A move far left and down is clamped, leaving the crop against the area's left and bottom
        // edges.
        view.move(-5000, 5000);
        assertEquals(area.left, view.getCropLeft(), 1e-3);
        assertEquals(area.bottom, view.getCropBottom(), 1e-3);
    }
}
