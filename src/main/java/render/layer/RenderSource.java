/*
 * Read-only view of what to render: URI, aspect ratio, rotation, transforms, background,
 * adjustment values and filter.
 */
package render.layer;

import app.effect.FilterConfig;
import app.effect.TuneFilterValues;

public interface RenderSource {
    float getRatio();

    int getRotation();

    Background getBackground();

    float[] getPosition();

    float[] getTextureTransform();

    String getUri();

    TuneFilterValues getTuneValues();

    FilterConfig getFilter();

}
