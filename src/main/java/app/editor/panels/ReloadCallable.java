/*
 * Wraps AnimCache.reload as a shared, stateless Callable.
 */
package app.editor.panels;

import java.util.concurrent.Callable;

public final class ReloadCallable implements Callable {
    public static final ReloadCallable INSTANCE = new ReloadCallable();

    private ReloadCallable() {
    }

    @Override
    public final Object call() {
        AnimCache.reload();
        // Returns nothing meaningful; callers get null as the result.
        return null;
    }
}
