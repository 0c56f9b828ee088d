/*
 * Callable that deletes the project's cached _00media files and returns true.
 */
package app.edit;

import java.util.concurrent.Callable;

public final class ProjectSaveTask implements Callable {
	private final ProjectEditor editor;

	public ProjectSaveTask(ProjectEditor editor) {
		this.editor = editor;
	}

	@Override
	public final Object call() {
		editor.cleanMediaCache();
		return true;
	}
}
