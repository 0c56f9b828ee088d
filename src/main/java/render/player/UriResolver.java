/*
 * Maps a transition name to the GLSL source that TransitionPlayer compiles.
 */
package render.player;

public interface UriResolver {
    String resolve(String path);
}
