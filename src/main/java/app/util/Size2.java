package app.util;

/**
 * A width and height in (fractional) pixels.
 */
public class Size2 {
    public final float width;
    public final float height;

    public Size2(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
