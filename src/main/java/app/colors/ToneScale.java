package app.colors;

import app.palette.ColorGenerator;

/**
 * Lighter and darker steps of one base color: toneAbove(i, n) moves i/n toward white,
 * toneBelow(i, n) i/n toward black, so toneAbove(0, n) is the base color.
 */
public class ToneScale {
    public final ColorGenerator generator;

    public ToneScale(int color) {
        generator = new ColorGenerator(color);
    }

    public int toneAbove(int step, int steps) {
        return generator.tint(step, steps);
    }

    public int toneBelow(int step, int steps) {
        return generator.shade(step, steps);
    }
}
