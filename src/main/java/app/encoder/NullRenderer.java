/*
 * A renderer with nothing to do: it never renders a buffer and reports itself ended from the
 * start.
 */
package app.encoder;

import android.media.MediaFormat;

public class NullRenderer implements Renderer {
    @Override
    public void prepare() {
    }

    @Override
    public void setFormat(MediaFormat format) {
    }

    @Override
    public boolean renderBuffer(boolean flush, long timebase) {
        return false;
    }

    @Override
    public boolean isEnded() {
        return true;
    }
}
