package app.palette;

import android.graphics.Color;

/**
 * Steps of one base color toward white (tints), black (shades) and mid gray (tones). Step i of n
 * moves i/n of the way, so step 0 is the base color itself; alpha is kept.
 */
public class ColorGenerator {
    public final int color;

    public ColorGenerator(int color) {
        this.color = color;
    }

    public int tint(int step, int steps) {
        return mix(color, Color.WHITE, step, steps);
    }

    public int shade(int step, int steps) {
        return mix(color, Color.BLACK, step, steps);
    }

    public int tone(int step, int steps) {
        return mix(color, Color.GRAY, step, steps);
    }

    /** Moves each RGB channel of from step/steps of the way to the channel of to. */
    public static int mix(int from, int to, int step, int steps) {
        float f = steps == 0 ? 0f : (float) step / steps;
        return Color.argb(Color.alpha(from),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }
}
