/*
 * Contract for a transition player; TransitionPlayer draws a frame through renderTransitionTexture
 * then drawOutput, and NullPlayer does nothing.
 */
package render.player;

import app.effect.Size;
import render.layer.RenderSource;

public interface Player {
    void release();

    void setProgress(float progress);

    void setViewSize(int width, int height);

    void setSize(Size size);

    void setItem(RenderSource item);

    void setTransition(TransitionSpec config);

    void drawOutput();

    int renderTransitionTexture();

    boolean isTransitioning();
}
