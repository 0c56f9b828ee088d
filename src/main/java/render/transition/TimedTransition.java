/*
 * Contract for a time-driven transition: progress and completion at a timestamp, a transform
 * update, reset and a status description.
 */
package render.transition;

import android.graphics.Bitmap;

public interface TimedTransition {
    void update(float[] outMatrix, long time);

    float progressAt(long time);

    boolean isDoneAt(long time);

    boolean isActive();

    Bitmap getBitmap();

    void reset();

    String describe(int count, long[] timestamps, int timePrecision);
}
