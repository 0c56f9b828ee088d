package app.edit;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import c.g_2;

import app.editor.background.BackgroundExecutors;
import d.e.d.m.i_2;

public class SaveHandler extends Handler {

	public final ProjectEditor editor;

	public SaveHandler(ProjectEditor edit0, Looper looper) {
		super(looper);
		this.editor = edit0;
	}

	@Override
	public void handleMessage(Message msg) {
		// Message 0 runs saveProject on BackgroundExecutors.executor, then hands the task to
		// ExceptionReporter.
		if (msg.what == 0) {
			g_2.a(() -> {
						editor.saveProject();
						return null;
					}, BackgroundExecutors.executor)
					.a(ExceptionReporter.INSTANCE);
		}
	}

	/**
	 * Passes t.a() to i_2 when non-null and always returns null.
	 */
	public static Object reportTaskError(g_2 t) {
		if (t.a() != null) {
			i_2.a().a(t.a());
		}
		return null;
	}
}
