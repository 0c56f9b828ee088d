package app.media.player.probe.model;

/**
 * What a probe learned about a media file from its track formats.
 */
public class VideoInfo {
    /** Display width, with the rotation already applied. */
    public int width;
    /** Display height, with the rotation already applied. */
    public int height;
    public boolean hasAudio;
    /** True when the audio track has more than two channels. */
    public boolean multiChannel;
    /** Duration in ms (0 when unknown); filled by the picker's metadata read. */
    public long duration;
}
