/*
 * Base for canvas overlays that receive drag and tap callbacks and draw themselves.
 */
package app.crop.overlay;

import android.graphics.Canvas;
import app.gesture.DragDetector;
import app.gesture.TapDetector;

public abstract class OverlayLayer implements DragDetector.DragListener, TapDetector.TapListener{

    public abstract void draw(Canvas canvas);

}
