/*
 * Plain holder for a clip background: kind, uri, color and label can be reassigned, while
 * durationMs is fixed at construction.
 */
package render.layer;

public class Background {
    public int kind;
    public String uri;
    public float[] color;
    public String label;
    public final int durationMs;
    public Background(int kind, String uri, float[] color, String label, int durationMs) {
        this.kind = kind;
        this.uri = uri;
        this.color = color;
        this.label = label;
        this.durationMs = durationMs;
    }
}
