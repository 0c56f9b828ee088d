/*
 * Player that does nothing: every setter and drawOutput are empty, renderTransitionTexture returns
 * 0 and isTransitioning returns false, so callers never get a transition to draw.
 */
package render.player;

import app.effect.Size;
import render.layer.RenderSource;

public class NullPlayer implements Player {
    @Override
    public void release() {

    }

    @Override
    public void setProgress(float progress) {

    }

    @Override
    public void setViewSize(int width, int height) {

    }

    @Override
    public void setSize(Size size) {

    }

    @Override
    public void setItem(RenderSource item) {

    }

    @Override
    public void setTransition(TransitionSpec config) {

    }

    @Override
    public void drawOutput() {

    }

    @Override
    public int renderTransitionTexture() {
        return 0;
    }

    @Override
    public boolean isTransitioning() {
        return false;
    }
}
