/*
 * Stateless Bolts continuation, shared as a single instance, that sends a finished task's error to
 * Crashlytics through SaveHandler.reportTaskError.
 */
package app.edit;

import bolts.Continuation;
import bolts.Task;

public final class ExceptionReporter implements Continuation {
	public static final ExceptionReporter INSTANCE = new ExceptionReporter();

	private ExceptionReporter() {
	}

	@Override
	public final Object then(Task taskFuture) {
		SaveHandler.reportTaskError(taskFuture);
		return null;
	}
}
