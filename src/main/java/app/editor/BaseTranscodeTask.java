package app.editor;

import android.net.Uri;

import d.m.b.d_2;
import d.m.b.e_2;

import java.util.concurrent.Future;

/**
 * All fields are public and start false, zero or null; subclasses set them.
 */
public abstract class BaseTranscodeTask implements d_2 {
	public e_2 callback;
	public Uri uri;
	public double progress;
	public boolean paused;
	public Future<Void> pendingTask;
	public VideoExporter state;
	public SaveFragment request;
	public boolean released;
	public boolean finished;
	public boolean failed;
	public boolean prepared;

	@Override
	public void a(String name, String value) {}

}
