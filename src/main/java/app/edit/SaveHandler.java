/*
 * Main-looper handler that, for message 0, runs ProjectEditor.saveProject as a Bolts task on a
 * background executor and passes any failure to ExceptionReporter for Crashlytics.
 */
package app.edit;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import bolts.Task;

import app.editor.background.BackgroundExecutors;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SaveHandler extends Handler {

	public final ProjectEditor editor;

	public SaveHandler(ProjectEditor edit0, Looper looper) {
		super(looper);
		this.editor = edit0;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			// Runs off the handler's thread because saveProject does file I/O and a blocking image
			// load. A thrown exception becomes the task's error instead of reaching the looper.
			Task.call(() -> {
						editor.saveProject();
						return null;
					}, BackgroundExecutors.executor)
					.continueWith(ExceptionReporter.INSTANCE);
		}
	}

	/**
	 * Passes t.getError() to FirebaseCrashlytics when non-null and always returns null.
	 */
	public static Object reportTaskError(Task t) {
		if (t.getError() != null) {
			FirebaseCrashlytics.getInstance().recordException(t.getError());
		}
		return null;
	}
}
