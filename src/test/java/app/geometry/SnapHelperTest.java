/*
 * Tests how FitTransform fits a 100 x 100 frame into a 400 x 200 area, and how PointMapper maps an
 * element's points through the element's matrix and then the layer's. It also tests how
 * SnapHelper.snapElement snaps a dragged element's centre onto the layer centre and lets go again.
 * setUp builds a fresh layer and a 40 x 20 element before each test. placeCenter inverts the
 * mapping, so a test can put the centre at a chosen screen point.
 */
package app.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.BaseApplication;
import app.overlay.text.Sticker;

/**
 * The layer fit, the mapping of an element's points through it, and snapping an element's
 * centre onto the layer's centre while it is dragged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SnapHelperTest {

    /**
     * Tolerance for mapped coordinates; the snap tests compare floats produced through two
     * matrices.
     */
    static final float EPS = 0.01f;

    FitTransform layer;
    Sticker box;

    /** A 40 x 20 element. */
    static Sticker box(FitTransform layer) {
        // A sticker that draws nothing and reports a fixed 40 x 20 size; that is all the mapping
        // and snapping read from it.
        return new Sticker("box", new ElementTransform(layer)) {
            @Override public void draw(Canvas canvas) { }
            @Override public float getWidth() { return 40; }
            @Override public float getHeight() { return 20; }
        };
    }

    @Before
    public void setUp() {
        // Points the application context at Robolectric's application before any code reads it.
        BaseApplication.appContext = RuntimeEnvironment.getApplication();
        // A 100 x 100 frame fitted into a 400 x 200 area: scale 2, centred at x offset 100.
        layer = new FitTransform();
        layer.setViewSize(100, 100);
        layer.setImageSize(400, 200);
        box = box(layer);
    }

    float[] center() {
        float[] c = new float[2];
        PointMapper.mapCenter(box, c);
        return c;
    }

    /** Moves the element so its centre maps to (x, y). */
    void placeCenter(float x, float y) {
        // A screen x is 2 * (tx + 20) + 100 and a screen y is 2 * (ty + 10), solved here for the
        // translation. For example, (200, 100) gives a translation of (30, 40).
        box.transform.matrix.setTranslate((x - 100) / 2 - 20, y / 2 - 10);
    }

    @Test
    public void theFitCentresTheFrameAndKeepsItsAspect() {
        // The layer centre is at 100 + 2 * 50 = 200 across and 2 * 50 = 100 down. Shifting the
        // layer by 5 means it no longer counts as fitted.
        assertEquals(2, layer.scaleX, EPS);
        float[] c = new float[2];
        PointMapper.mapLayerCenter(layer, c);
        assertEquals(200, c[0], EPS);
        assertEquals(100, c[1], EPS);
        assertTrue(layer.isFitted());
        layer.matrix.postTranslate(5, 0);
        assertFalse(layer.isFitted());

        // A zero width is ignored, so the x translation stays at the fitted 100 plus the shift of
        // 5.
        layer.setViewSize(0, 100);
        float[] v = new float[9];
        layer.matrix.getValues(v);
        assertEquals("a zero size keeps the last matrix", 105, v[android.graphics.Matrix.MTRANS_X], EPS);
        // 100 x 50 into 400 x 200 scales by 4 on both axes, so the layer is fitted again.
        layer.setViewSize(100, 50);
        assertEquals("refit on a new size", 4, layer.scaleX, EPS);
        layer.fit(TransformBase.Anchor.ORIGINAL);
        assertFalse("the original placement is not the fit", layer.isFitted());
    }

    @Test
    public void elementPointsMapThroughTheElementAndThenTheLayer() {
        // With a translation of 10, the top-left (10, 0) maps to (120, 0) and the bottom-right
        // (50, 20) maps to (200, 40). The centre (30, 10) maps to (160, 20).
        box.transform.matrix.setTranslate(10, 0);
        float[] p = new float[2];
        PointMapper.mapTopLeft(box, p);
        assertEquals(120, p[0], EPS);
        assertEquals(0, p[1], EPS);
        PointMapper.mapBottomRight(box, p);
        assertEquals(200, p[0], EPS);
        assertEquals(40, p[1], EPS);
        float[] c = center();
        assertEquals(160, c[0], EPS);
        assertEquals(20, c[1], EPS);

        // Rotated about its centre, the element's corners map back unrotated.
        box.transform.rotateBy(90);
        p[0] = 0;
        p[1] = 0;
        PointMapper.mapRotatedCenter(box, p);
        assertEquals(120, p[0], EPS);
        assertEquals(0, p[1], EPS);
    }

    @Test
    public void aDragSnapsToTheCentreWithinTheThresholdAndLetsGoWhenTheGuideMoves() {
        // The cases below are written as multiples of these values, so they must be positive for
        // the near and far cases to differ.
        float t = SnapHelper.snapThreshold, g = SnapHelper.guideTolerance;
        assertTrue(t > 0 && g > 0);
        SnapValues values = new SnapValues();
        // The centre starts 0.75t left of the layer centre and 5t below it.
        placeCenter(200 - 0.75f * t, 100 + 5 * t);

        // A drag of 0.25t leaves x 0.5t away, which is inside the threshold, so x snaps to 200 and
        // guide value 7 is stored. y is far outside the threshold, so it only moves by its zero
        // drag and snapY stays null.
        SnapHelper.snapElement(box, 0.25f * t, 0, 7, 7, values);
        assertEquals("x snapped onto the centre", 200, center()[0], EPS);
        assertEquals("y too far: moved by the drag only", 100 + 5 * t, center()[1], EPS);
        assertTrue(SnapHelper.elementSnappedX);
        assertFalse(SnapHelper.elementSnappedY);
        assertEquals(7f, values.snapX, 0);
        assertNull(values.snapY);

        // The x guide has moved by a full tolerance from the stored 7, so the snap is released and
        // the centre moves by the drag, to 200 + 0.5t.
        SnapHelper.snapElement(box, 0.5f * t, 0, 7 + g, 7, values);
        assertEquals("the guide moved by its tolerance: let go", 200 + 0.5f * t, center()[0], EPS);
        assertFalse(SnapHelper.elementSnappedX);

        // The guide is within half a tolerance of 7 and the centre is within the threshold, so x
        // snaps again and the first guide value is kept.
        SnapHelper.snapElement(box, 0, 0, 7 + g / 2f, 7, values);
        assertEquals("back within both: snapped again", 200, center()[0], EPS);
        assertEquals("the first guide value is kept", 7f, values.snapX, 0);

        // A drag of 3t is past the threshold, so the centre moves the full amount in screen
        // pixels.
        SnapHelper.snapElement(box, 3 * t, 0, 7, 7, values);
        assertEquals("past the threshold the drag is screen pixels", 200 + 3 * t, center()[0], EPS);
    }
}
