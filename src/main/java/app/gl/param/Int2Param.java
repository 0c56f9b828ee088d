/*
 * Uploads its single int to both components of an ivec2 uniform.
 */
package app.gl.param;

import android.opengl.GLES20;

public class Int2Param extends IntParam
{
	public Int2Param(int v)
	{
		super(v);
	}

	@Override
	public Param copy() {
		return new Int2Param(value);
	}

	@Override
	public void upload(int loc) {
		GLES20.glUniform2i(loc, value, value);
	}
}
