package app.core;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Minimal SVG reader for vector stickers: the document size and every &lt;path&gt; element's
 * outline, merged into one Path in document coordinates shifted so the viewBox starts at 0,0.
 */
public class SvgParser {

    /** All path outlines read so far. */
    public Path path = new Path();
    public float width;
    public float height;
    /** The outline of the last path element read. */
    public Path current;
    /** True once a path element has been read. */
    public boolean started;
    /** Number of path elements read. */
    public int index;
    public float offsetX;
    public float offsetY;

    /**
     * Reads width and height from the root's attributes, falling back to the viewBox size; a
     * viewBox origin other than 0,0 becomes the offset applied to the paths.
     */
    public void readSize(Element root) {
        float[] viewBox = null;
        String box = root.getAttribute("viewBox");
        if (box != null && !box.trim().isEmpty()) {
            String[] parts = box.trim().split("[\\s,]+");
            if (parts.length == 4) {
                viewBox = new float[4];
                for (int i = 0; i < 4; i++) {
                    viewBox[i] = parseLength(parts[i]);
                }
                offsetX = -viewBox[0];
                offsetY = -viewBox[1];
            }
        }
        width = parseLength(root.getAttribute("width"));
        height = parseLength(root.getAttribute("height"));
        if (viewBox != null) {
            if (width <= 0) {
                width = viewBox[2];
            }
            if (height <= 0) {
                height = viewBox[3];
            }
        }
    }

    /** Replaces path with the union of all path elements under root (any depth). */
    public void readPaths(Element root) {
        path.reset();
        NodeList nodes = root.getElementsByTagName("path");
        for (int i = 0; i < nodes.getLength(); i++) {
            String data = ((Element) nodes.item(i)).getAttribute("d");
            if (data == null || data.trim().isEmpty()) {
                continue;
            }
            Path outline = PathParser.createPathFromPathData(data);
            if (outline == null) {
                continue;
            }
            outline.offset(offsetX, offsetY);
            path.addPath(outline);
            current = outline;
            started = true;
            index++;
        }
    }

    private static float parseLength(String value) {
        if (value == null) {
            return 0;
        }
        String number = value.trim().replaceAll("[a-zA-Z%]+$", "");
        if (number.isEmpty()) {
            return 0;
        }
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
