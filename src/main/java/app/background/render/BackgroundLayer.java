/*
 * Base for background sources that BackgroundRenderer draws through its blur shader: each holds a
 * matrix and the background, and binds its texture when asked.
 */
package app.background.render;

import com.velvavo.project.VideoBackground;

public abstract class BackgroundLayer extends BaseRenderer {
    public float[] matrix;
    public VideoBackground background;

    public abstract void setMode(String mode);

    public abstract void setTextureBound(boolean textureBound);

    public abstract float[] getMatrix();

    public abstract void updateMatrix();
}
