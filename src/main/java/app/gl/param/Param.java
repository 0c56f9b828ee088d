/*
 * Base for a shader uniform value: read and set as text, copy, upload to a location.
 */
package app.gl.param;

public abstract class Param
{
	public abstract Number getValue();

	public abstract String asString();

	public abstract void setValue(String value);

	public abstract Param copy();
	
	public abstract void upload(int location);                     
}
