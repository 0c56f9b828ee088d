/*
 * An int uniform uploaded with glUniform1i. setValue parses the text as a float and truncates
 * toward zero, so "2.9" becomes 2 and "-2.9" becomes -2.
 */
package app.gl.param;

import android.opengl.GLES20;

public class IntParam extends Param
{

	/**
	 * Carries an extra index that copy preserves; upload ignores it.
	 */
	public static class IndexedIntParam extends IntParam {
		public final int index;
		public IndexedIntParam(int index, int value)
		{
            super(value);
			this.index = index;
		}

		@Override
		public Param copy() {
			return new IndexedIntParam(index, value);
		}
	}

	public int value;       
	
	public IntParam(int v)
	{
		this.value = v;
    }

	@Override
	public Param copy() {
		return new IntParam(value);
	}

	@Override
	public void upload(int loc) {
		GLES20.glUniform1i(loc, value);
	}

	@Override
	public void setValue(String value) {
    	this.value = (int) Float.parseFloat(value);        	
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
