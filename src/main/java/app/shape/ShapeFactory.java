/*
 * Maps a shape name to a new shape instance; null, empty or unrecognized names fall back to a
 * rounded rectangle, so create never returns null. Each call builds a fresh object, so no cached
 * path state is shared between callers. The pol_ names select 3, 5 or 7 sides.
 */
package app.shape;

import android.text.TextUtils;

import java.util.HashMap;

public class ShapeFactory {

    private static final HashMap<String, Class> shapeClassMap = new HashMap<>();

    public static BaseShape create(String name) {
        BaseShape shape = null;
        if (!TextUtils.isEmpty(name)) {
            switch (name) {
                case "circle":
                    shape = new OvalShape();
                    break;
                case "path_1":
                    shape = new ParallelogramShape();
                    break;
                case "round_r":
                    shape = new RoundRectShape();
                    break;
                case "pol_3":
                    shape = new PolygonShape(3);
                    break;
                case "pol_5":
                    shape = new PolygonShape(5);
                    break;
                case "pol_7":
                    shape = new PolygonShape(7);
                    break;
            }
        }

        if (shape == null) {
            shape = new RoundRectShape();
        }
        return shape;
    }
}
