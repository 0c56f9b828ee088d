/*
 * Contract for track renderers: renderBuffer reports work done, and isEnded reports completion.
 */
package app.encoder;

import android.media.MediaFormat;

public interface Renderer {

    void prepare();

    void setFormat(MediaFormat format);

    boolean renderBuffer(boolean flush, long timebase);

    boolean isEnded();
}
