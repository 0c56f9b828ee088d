/*
 * Builds one TweenInterpolator per InterpType value, in the enum's declaration order.
 */
package app.editor.panels;

import java.util.ArrayList;
import java.util.List;

public class FilterRegistry {

    public static List<TweenInterpolator> registry = new ArrayList<>();
    static {
        for (InterpType type: InterpType.values()) {
            registry.add(new TweenInterpolator(type));
        }
    }
}
