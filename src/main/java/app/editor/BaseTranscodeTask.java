/*
 * Abstract transcoder listener base whose public fields carry one task's options, source Uri,
 * progress, pending Future, related exporter and fragment, and lifecycle flags; transcode info
 * events are ignored.
 */
package app.editor;

import android.net.Uri;

import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.TranscoderOptions;

import java.util.concurrent.Future;

public abstract class BaseTranscodeTask implements TranscoderListener {
	public TranscoderOptions callback;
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
	public void onTranscodeInfo(String name, String value) {}

}
