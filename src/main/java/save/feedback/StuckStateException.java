/*
 * Marker exception that createReport answers with the a_stuck audio-engine retry.
 */
package save.feedback;

public class StuckStateException extends IllegalStateException {
}
