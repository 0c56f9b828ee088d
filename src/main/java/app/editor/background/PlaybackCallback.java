/*
 * A type with no methods. Its users cast it to SeekListener to deliver results.
 */
package app.editor.background;

public interface PlaybackCallback {
}
