/*
 * Param types holding float arrays that are uploaded as a single vec2, vec3 or vec4 uniform.
 * Vec2Param parses comma-separated text. The color params run Color.parseColor and fall back to
 * 0xff00ff00 when it rejects the string, then store the channels scaled to 0..1. getValue is null
 * for all of them.
 */
package app.gl.param;

import android.graphics.Color;
import android.opengl.GLES20;
import android.text.TextUtils;

abstract public class ArrayParam extends Param
{
	public float[] values;
	
	public static class Vec2Param extends ArrayParam
	{
		public String text;

		public Vec2Param(String values) {
            setValue(values);
		}

		public Vec2Param(float[] values) {
			this.values = values;
		}

		@Override
		public Param copy() {
			// A copy built from text parses it again. A copy built without text shares the same
			// float array.
			return text != null ? new Vec2Param(text) : new Vec2Param(values);
		}
		
		@Override
		public void upload(int loc) {
			GLES20.glUniform2fv(loc, 1, values, 0);
		}

		@Override
		public void setValue(String value) {
			text = value;
            // "1.5,2" gives [1.5, 2.0]. text is set before parsing, so a NumberFormatException
            // leaves the new text beside the old values.
            String[] vals = TextUtils.split(value, ",");
			if (vals != null) {
                int n = vals.length;
                float[] floats = new float[n];
                for (int i = 0; i < n; i++) {
                    floats[i] = Float.parseFloat(vals[i]);
                }
                this.values = floats;
            } else {
                this.values = null;
            }
        }

		@Override
		public String asString() {
			return text;
		}                                       
	}
	
	public static class Vec3Param extends ArrayParam
	{
		public Vec3Param(float[] values)
		{
			this.values = values;
		}

		@Override
		public Param copy()
		{
			// The copy shares the same array.
			return new Vec3Param(values);
		}
		
		@Override
		public void upload(int loc)
		{
			GLES20.glUniform3fv(loc, 1, values, 0);                         
		}

		/**
		 * Ignores its input, and asString returns null, so this type cannot round-trip through
		 * text.
		 */
		@Override
		public void setValue(String ignored)
        {

    	}

		@Override
		public String asString() {
			return null;
		}
	}

	abstract public static class Vec4Param extends ArrayParam
	{
		@Override
		public void upload(int loc)
		{
			GLES20.glUniform4fv(loc, 1, values, 0);
		}
	}

	public static class ColorParam extends Vec4Param
	{
        public String colorString;

		public ColorParam(String value) {
            setValue(value);
		}

		@Override
		public Param copy() {
			return new ColorParam(colorString);
		}

		@Override
		public void setValue(String value) {
			colorString = value;
			int colorInt;
			try {
				// "#80FF0000" becomes [1, 0, 0, about 0.502] in RGBA order.
				colorInt = Color.parseColor(value);
			} catch (IllegalArgumentException e) {
				// 00 FF 00
				colorInt = 0xff00ff00;
			}
			this.values = new float[] {
                    Color.red(colorInt) / 255f,
                    Color.green(colorInt) / 255f,
                    Color.blue(colorInt) / 255f,
                    Color.alpha(colorInt) / 255f
            };
		}

		@Override
		public String asString() {
			return colorString;
		}
	}                                 

	public static class RgbColorParam extends Vec3Param
	{
		public String colorString;

		public RgbColorParam(String value) {
			// The array starts as null and is filled by setValue.
			super(null);
			setValue(value);
		}
		@Override
		public void setValue(String value) {
			colorString = value;
			int colorInt;
            try {
	            colorInt = Color.parseColor(value);
            } catch (IllegalArgumentException e) {
				// 00 FF 00
	            colorInt = 0xff00ff00;
            }
            // Alpha is dropped, so this fits a vec3 uniform.
            this.values = new float[] {
                    Color.red(colorInt) / 255f,
                    Color.green(colorInt) / 255f,
                    Color.blue(colorInt) / 255f
            };
		}

		@Override
		public Param copy() {
			return new RgbColorParam(colorString);
		}

		@Override
		public String asString() {
			return colorString;
		}

	}

	@Override
	public Number getValue() {
		return null;
	}       
}
