/*
 * Wraps an intent so that EditorActivity.extractUris can run through a Callable-based executor.
 * The call returns null.
 */
package app.editor;

import android.content.Intent;

import com.velvavo.videoeditor.EditorActivity;

import java.util.concurrent.Callable;

public final class LaunchEditorCallable implements Callable {

    private final Intent intent;


    public LaunchEditorCallable(Intent intent1) {
        super();
        this.intent = intent1;
    }

    @Override
    public final Object call() {
        EditorActivity.extractUris(this.intent);
        return null;
    }

}
