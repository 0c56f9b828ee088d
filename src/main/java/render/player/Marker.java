/*
 * Empty type; ProgramManager casts its Marker listener to ShaderErrorListener.
 */
package render.player;

public interface Marker {
}
