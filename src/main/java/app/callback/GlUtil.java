package app.callback;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

/**
 * Shared GL helpers: the 4x4 identity matrix (callers clone it before writing) and the GL error
 * checks used after GL calls.
 */
public final class GlUtil {
    public static final String TAG = "GlUtil";

    /**
     * Column-major 4x4 identity matrix. Shared: never write into it, clone it first.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];

    /**
     * The same shared identity array, under the name some callers use.
     */
    public static final float[] idenArray = IDENTITY_MATRIX;

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    private GlUtil() {
    }

    /**
     * Throws a RuntimeException naming op and the error code when GL has an error pending.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }

    /**
     * Same check as checkGlError.
     */
    public static void checkError(String op) {
        checkGlError(op);
    }

    /**
     * Throws when a uniform or attribute location lookup failed (location below 0).
     */
    public static void checkLocation(int location, String label) {
        if (location < 0) {
            throw new RuntimeException("Unable to locate '" + label + "' in program");
        }
    }
}
