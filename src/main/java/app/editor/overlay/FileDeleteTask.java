/*
 * Wraps a File as a Callable whose call passes it to EditorUtils.markStylesCreated and returns
 * null.
 */
package app.editor.overlay;

import java.io.File;
import java.util.concurrent.Callable;

public final class FileDeleteTask implements Callable {

    private final File target;

    public FileDeleteTask(File file) {
        this.target = file;
    }

    @Override
    public final Object call() {
        EditorUtils.markStylesCreated(this.target);
        return null;
    }
}
