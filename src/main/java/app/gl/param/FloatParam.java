/*
 * A single float uniform uploaded with glUniform1f. setValue throws NumberFormatException on bad
 * text, and asString prints 2 as "2.0".
 */
package app.gl.param;

import android.opengl.GLES20;

public class FloatParam extends Param
{
    
	public float value;       
	
	public FloatParam(float v)
	{
		this.value = v;
	}

	@Override
	public Param copy() {
		return new FloatParam(value);
	}

	@Override
	public void upload(int loc) {
		GLES20.glUniform1f(loc, value);
	}

	@Override
	public void setValue(String value) {
		this.value = Float.parseFloat(value);
	}

	@Override
	public Number getValue() {
		return value;
	}

	@Override
	public String asString() {
		return String.valueOf(value);
	}
}
