/*
 * Receiver of a loaded typeface that also keeps the background load task currently assigned to it.
 */
package app.font;

import android.graphics.Typeface;

import app.typeface.TypefaceLoadTask;

public interface TypefaceTarget {

    void applyTypeface(Typeface result, String fileName);

    TypefaceLoadTask getTypefaceWorkerTask();

    void setTypefaceWorkerTask(TypefaceLoadTask task);

    Typeface getTypeface2();
}
