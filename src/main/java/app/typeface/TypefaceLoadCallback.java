/*
 * Receives the result of a font request for one TypefaceLoadTask. On success it applies the
 * typeface only if the target is still alive and still owned by this task, and then caches it. On
 * failure it runs onFinished. Both paths detach the task and set its status.
 */
package app.typeface;

import android.graphics.Typeface;

import androidx.core.provider.FontsContractCompat;

import app.font.TypefaceTarget;

public class TypefaceLoadCallback extends FontsContractCompat.FontRequestCallback {

    public final Runnable onFinished;
    public final TypefaceLoadTask task;

    public TypefaceLoadCallback(TypefaceLoadTask task, Runnable onFinished) {
        this.task = task;
        this.onFinished = onFinished;
    }

    @Override
    public void onTypefaceRequestFailed(int i) {
        // Only the failure path runs onFinished; the task is then unlinked from its target and
        // marked -1.
        onFinished.run();
        task.detach();
        task.status = -1;
    }

    @Override
    public void onTypefaceRetrieved(Typeface typeface) {
        TypefaceLoadTask task1 = task;
        // A cancelled task drops the result, so it is neither applied nor cached.
        if (task1.cancelled.get()) {
            typeface = null;
        }
        if (task1.target == null || typeface == null) {
            task1.cancelled.get();
        } else {
            TypefaceTarget textView = task1.target.get();
            // The target must still point to this task; a newer request for the same view keeps
            // its own typeface.
            if (task1 == TypefaceLoadTask.taskOf(textView) && textView != null) {
                // Applied under the requested name but cached under the family name, so later
                // lookups by family find it.
                textView.applyTypeface(typeface, task1.requestedName);
                if (task1.listener != null) {
                    ((TypefaceCache) task1.listener).lruCache.put(task1.familyName, typeface);
                }
            }
        }
        // Status becomes 1 even when the result was dropped or the target is gone.
        task.detach();
        task.status = 1;
    }
}
