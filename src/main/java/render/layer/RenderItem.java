/*
 * Mutable value object that implements RenderSource by returning its fields directly, so callers
 * receive the same array and object references it holds.
 */
package render.layer;

import app.effect.AdjustmentParams;
import app.effect.FilterConfig;
import app.effect.TuneFilterValues;
import render.player.TransitionSpec;

public class RenderItem implements RenderSource {
    /**
     * uri, rotation and the other non-final fields can change after construction;
     * TransitionPlayer.setItem compares item references, so editing an item in place does not by
     * itself mark the renderer dirty.
     */
    public String uri;
    public final float ratio;

    public int rotation;
    public AdjustmentParams tuneValues;

    public TransitionSpec config;
    public Background background;
    public FilterConfig filter;

    /**
     * The references are final but the array contents are not, so a caller writing into
     * getPosition() or getTextureTransform() changes this item.
     */
    public final float[] position;
    public final float[] textureTransform;

    public RenderItem(String uri, float ratio, float[] position, int rotation, float[] textureTransform, AdjustmentParams tuneValues, Background background, TransitionSpec config, FilterConfig filter) {
        this.uri = uri;
        this.ratio = ratio;
        this.rotation = rotation;
        this.tuneValues = tuneValues;
        this.background = background;
        this.position = position;
        this.textureTransform = textureTransform;
        this.config = config;
        this.filter = filter;
    }

    @Override
    public float getRatio() {
        return ratio;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public Background getBackground() {
        return background;
    }

    @Override
    public float[] getPosition() {
        return position;
    }

    @Override
    public float[] getTextureTransform() {
        return textureTransform;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public TuneFilterValues getTuneValues() {
        // The AdjustmentParams field is returned as TuneFilterValues, so the two types must stay
        // assignable.
        return tuneValues;
    }

    @Override
    public FilterConfig getFilter() {
        return filter;
    }
}
