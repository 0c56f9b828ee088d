/*
 * When a Play Services task finishes, removes a view from its container and then runs a follow-up
 * action.
 */
package app.editor.panels;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class RemoveViewListener implements OnCompleteListener {
    private final ViewGroup container;
    private final View view;
    private final Runnable action;

    public RemoveViewListener(ViewGroup container, View view, Runnable action) {
        this.container = container;
        this.view = view;
        this.action = action;
    }

    @Override
    public final void onComplete(Task tab) {
        // Runs on any completion, successful or not, and removes the view before the action runs.
        this.container.removeView(this.view);
        this.action.run();
    }
}
