package testing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velvavo.videoeditor.EditorActivity;
import com.velvavo.videoeditor.EditorOpenTest;

import org.robolectric.Robolectric;


/** The editor opened from the home screen with two recent videos of 12 s and 8 s. */
public final class TwoClipEditor {

    public static EditorActivity open() throws Exception {
        Device.grantStorage();
        Intent intent = EditorOpenTest.editorIntent("recents",
                EditorOpenTest.video("first.mp4", 12_000), EditorOpenTest.video("second.mp4", 8_000));
        EditorActivity editor = EditorOpenTest.track(Robolectric.buildActivity(EditorActivity.class, intent).setup());
        Device.waitFor(() -> editor.frameListView != null && editor.player.getDuration() > 0);
        return editor;
    }

    /**
     * What the GL thread does once the preview's surface has its size (Robolectric gives the
     * GLSurfaceView no EGL surface): the renderer learns the view size.
     */
    public static void surfaceReady(EditorActivity editor) {
        javax.microedition.khronos.opengles.GL10 gl = (javax.microedition.khronos.opengles.GL10) java.lang.reflect.Proxy.newProxyInstance(
                TwoClipEditor.class.getClassLoader(), new Class<?>[]{javax.microedition.khronos.opengles.GL10.class}, (p, m, a) -> null);
        editor.glView.renderer.onSurfaceChanged(gl, editor.glView.getWidth(), editor.glView.getHeight());
        Device.waitFor(() -> true);
    }

    /** Clicks a view of the editor and lets the main looper run. */
    public static void click(EditorActivity editor, int id) {
        View view = editor.findViewById(id);
        if (view == null) throw new AssertionError("no view " + editor.getResources().getResourceEntryName(id));
        view.performClick();
        Device.waitFor(() -> true);
    }

    /** Draws a view once, as the screen does, so that drawn positions are known. */
    public static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** A finger pressed at from, moved through to..., then lifted, in the view's own coordinates. */
    public static void drag(View view, float y, float from, float... to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        float x = from;
        for (float next : to) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x = next, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        Device.waitFor(() -> true);
    }
}
