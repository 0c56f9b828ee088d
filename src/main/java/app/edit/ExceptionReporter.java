package app.edit;

import c.e_2;
import c.g_2;

public final class ExceptionReporter implements e_2 {
	public static final ExceptionReporter INSTANCE = new ExceptionReporter();

	private ExceptionReporter() {
	}

	@Override
	public final Object a(g_2 taskFuture) {
		// Stateless singleton that forwards every finished task to reportTaskError.
		SaveHandler.reportTaskError(taskFuture);
		return null;
	}
}
