/*
 * Runs ExportSettingsDialog.loadEncoders through the shared singleton instance and returns null.
 */
package app.editor;

import java.util.concurrent.Callable;

public final class ResetTask implements Callable {

    public static final ResetTask INSTANCE = new ResetTask();

    private ResetTask() {
    }

    @Override
    public final Object call() {
        ExportSettingsDialog.loadEncoders();
        return null;
    }
}
