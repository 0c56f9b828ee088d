/*
 * Adapts a FontTask to Callable: call runs the task on the calling thread and returns null.
 */
package app.editor.overlay;

import app.ui.colorpicker.FontTask;

import java.util.concurrent.Callable;

public final class RunnableCallable implements Callable {

	private final FontTask task;

	public RunnableCallable(FontTask fontTask) {
		this.task = fontTask;
	}

	@Override
	public final Object call() {
		task.run();
		return null;
	}

}
