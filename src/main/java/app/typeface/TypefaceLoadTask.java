/*
 * Tracks one asynchronous font load for a view-like target and links itself to that target, so
 * each target has at most one live task. cancelForTarget keeps a task already loading the same
 * family and cancels any other one, removing its pending runnable from the handler. detach clears
 * the link only while the target still points to this task, so a newer task is never unhooked.
 */
package app.typeface;

import android.os.Handler;

import app.font.TypefaceTarget;
import app.ui.colorpicker.FontLoadRunnable;
import app.ui.colorpicker.FontTask;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class TypefaceLoadTask {

    /**
     * Set by TypefaceLoadCallback to -1 on failure and to 1 when a result arrives.
     */
    public int status;
    /**
     * Weak, so a pending load does not keep the target reachable; a collected target reads as
     * null.
     */
    public WeakReference<TypefaceTarget> target;
    /**
     * Atomic because cancellation and the callback may run on different threads.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public Listener listener;
    public String requestedName;
    public String familyName;
    public Handler handler;
    public FontTask pendingRunnable;

    public TypefaceLoadTask(TypefaceTarget target, Handler handler) {
        this.target = new WeakReference<>(target);
        this.handler = handler;
    }

    /**
     * A null target yields null instead of throwing.
     */
    public static TypefaceLoadTask taskOf(TypefaceTarget target) {
        if (target != null) {
            return target.getTypefaceWorkerTask();
        }
        return null;
    }

    /**
     * Cancels the target's running task unless it already loads the same family.
     * Returns false when the running task can be kept.
     */
    public static boolean cancelForTarget(String familyName, TypefaceTarget target) {
        TypefaceLoadTask task = taskOf(target);
        if (task != null ) {
            // A request for the family already loading keeps the running task; the false result
            // tells the caller not to start another.
            if (task.familyName != null && task.familyName.equals(familyName)) {
                return false;
            }
            // The flag is set even when nothing is pending, so a result that arrives later is
            // discarded.
            task.cancelled.set(true);
            if (task.pendingRunnable != null) {
                task.handler.removeCallbacks(task.pendingRunnable);
                ((FontLoadRunnable) task.pendingRunnable).cancelFlag[0] = true;
                task.detach();
            }
        }
        // Also true when the target has no task at all.
        return true;
    }

    public final void detach() {
        // Clears the pending runnable whether or not the target still exists.
        pendingRunnable = null;
        TypefaceTarget textView = target.get();
        if (textView != null && taskOf(textView) == this) {
            textView.setTypefaceWorkerTask(null);
        }
    }

    public interface Listener {

    }
}
