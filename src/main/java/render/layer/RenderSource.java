package render.layer;

import app.effect.FilterConfig;
import app.effect.TuneValues2;

/**
 * The data a renderer reads to draw one item.
 */
public interface RenderSource {
    float getRatio();

    int getRotation();

    Background getBackground();

    float[] getPosition();

    float[] getTextureTransform();

    String getUri();

    TuneValues2 getTuneValues();

    FilterConfig getFilter();

}
