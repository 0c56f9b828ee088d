/*
 * Marker interface with no methods for implementers.
 */
package video.preload;

public interface PreloadListener {

}
