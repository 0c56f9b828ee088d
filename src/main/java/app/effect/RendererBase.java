package app.effect;

/**
 * A renderer that draws at a size set from outside and owns GL objects to free on the GL thread.
 */
public abstract class RendererBase {

    public abstract void setSize(int width, int height);

    public abstract void onDestroy();
}
