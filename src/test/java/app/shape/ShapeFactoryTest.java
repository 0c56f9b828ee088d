/*
 * Checks ShapeFactory's name-to-shape mapping and the geometry of the polygon and parallelogram
 * shapes. Paths are built around the origin, and draw followed by getBounds reports where a shape
 * lands once it is fitted into a target rect. Native graphics mode is used so that Path bounds and
 * PathMeasure return real coordinates.
 */
package app.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.overlay.text.ShapeStyle;

/** Shape names to shapes, and where the path shapes land when drawn into a rect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeFactoryTest {

    /**
     * Tolerance for float coordinates taken from path bounds and measurement.
     */
    static final float EPS = 0.05f;

    /** Draws the shape into rect and returns its bounds from that draw. */
    static RectF drawn(BaseShape shape, RectF rect, ShapeStyle style) {
        // Draws onto a throwaway 400x400 bitmap, and copies the bounds into a new RectF that the
        // test holds as its own.
        shape.draw(rect, style, new Paint(), new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        return new RectF(shape.getBounds(rect, style));
    }

    @Test
    public void namesGiveTheirShapesAndAnyOtherNameARoundRect() {
        assertTrue(ShapeFactory.create("circle") instanceof OvalShape);
        assertTrue(ShapeFactory.create("path_1") instanceof ParallelogramShape);
        assertTrue(ShapeFactory.create("pol_3") instanceof PolygonShape);
        assertTrue(ShapeFactory.create("round_r") instanceof RoundRectShape);
        // An unknown name such as "star", an empty name and null all fall back to a round rect.
        assertTrue(ShapeFactory.create("star") instanceof RoundRectShape);
        assertTrue(ShapeFactory.create("") instanceof RoundRectShape);
        assertTrue(ShapeFactory.create(null) instanceof RoundRectShape);
        assertNotSame("each call builds a fresh shape", ShapeFactory.create("pol_5"), ShapeFactory.create("pol_5"));
    }

    @Test
    public void aTrianglePointsUpAndFitsItsCircleToTheLongerSide() {
        PolygonShape triangle = (PolygonShape) ShapeFactory.create("pol_3");
        RectF path = new RectF();
        triangle.path.computeBounds(path, true);
        // The triangle sits on a radius-180 circle with its apex up. Half its base is 180·cos 30°
        // ≈ 155.9, and the base lies 180·sin 30° = 90 below the centre.
        float half = (float) (180 * Math.cos(Math.toRadians(30)));
        assertEquals(-half, path.left, EPS);
        assertEquals(half, path.right, EPS);
        assertEquals("apex up", -180, path.top, EPS);
        assertEquals("flat base down", 90, path.bottom, EPS);

        // 90 x 60 at (100, 100): the radius-180 circle is scaled to 90 across, about the centre.
        RectF bounds = drawn(triangle, new RectF(100, 100, 190, 160), new ShapeStyle());
        // The centre is (145, 130) and the scale is 90 / 360 = 1/4. That gives left = 145 −
        // 155.9/4 ≈ 106.0, top = 130 − 45 = 85 and bottom = 130 + 22.5 = 152.5.
        assertEquals(145 - half / 4, bounds.left, EPS);
        assertEquals(130 - 45, bounds.top, EPS);
        assertEquals(130 + 22.5f, bounds.bottom, EPS);

        RectF pentagon = new RectF();
        ((PolygonShape) ShapeFactory.create("pol_5")).path.computeBounds(pentagon, true);
        // The pentagon likewise has its apex straight up and is centred on x = 0.
        assertEquals(-180, pentagon.top, EPS);
        assertEquals(0, pentagon.centerX(), EPS);
    }

    @Test
    public void aParallelogramFillsTheRectHeightAndLeansByItsSlant() {
        // Two rects of opposite aspect, 2:1 and 1:2, check the fit in both directions.
        for (RectF rect : new RectF[] {new RectF(0, 0, 200, 100), new RectF(10, 20, 110, 220)}) {
            ParallelogramShape shape = new ParallelogramShape();
            RectF bounds = drawn(shape, rect, new ShapeStyle());
            float aspect = rect.width() / rect.height();
            float f = rect.width() / shape.baseWidth;
            assertEquals(rect.height(), bounds.height(), EPS);
            assertEquals(rect.centerY(), bounds.centerY(), EPS);
            // Height and centre match the rect. The width exceeds the rect by the slant divided by
            // the aspect and scaled by f, which is the rect width over baseWidth.
            assertEquals(rect.width() + shape.slant / aspect * f, bounds.width(), EPS);
            assertEquals(rect.centerX(), bounds.centerX(), EPS);
        }
        // The top edge is shifted right of the bottom one.
        ParallelogramShape shape = new ParallelogramShape();
        // The path is laid out for aspect 1 before it is measured.
        shape.updateForAspect(1);
        float[] top = new float[2];
        android.graphics.PathMeasure measure = new android.graphics.PathMeasure(shape.path, true);
        // The position at distance 0 along the closed path is its first point, the top-left
        // corner.
        measure.getPosTan(0, top, null);
        // That corner's x is −baseWidth/2 moved right by slant/2, which is (slant − baseWidth)/2.
        assertEquals((shape.slant - shape.baseWidth) / 2, top[0], EPS);
        assertEquals(-shape.baseWidth / 2, top[1], EPS);
    }
}
