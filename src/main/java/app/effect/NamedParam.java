/*
 * Pairs a uniform name with a Param; the string constructors parse a float or a two-float vector
 * and throw NumberFormatException on bad text.
 */
package app.effect;

import app.gl.param.ArrayParam;
import app.gl.param.FloatParam;
import app.gl.param.Param;

public class NamedParam {
	public String name;
	public Param param;

	public NamedParam(String name, Param param) {
		this.name = name;
		this.param = param;
	}
	
	public NamedParam(String key, String value) {
		this.name = key;
		this.param = new FloatParam(Float.parseFloat(value));
	}

	public NamedParam(String key, String x, String y) {
		this.name = key;
		this.param = new ArrayParam.Vec2Param(new float[] {Float.parseFloat(x), Float.parseFloat(y)});
    }
}
