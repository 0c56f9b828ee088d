/*
 * Implements SurfaceHolder.Callback with empty change and destroy handlers; surfaceCreated throws
 * a NullPointerException each time.
 */
package app.editor;

import android.view.SurfaceHolder;

public class SurfaceCallback implements SurfaceHolder.Callback {
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		throw null;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}
