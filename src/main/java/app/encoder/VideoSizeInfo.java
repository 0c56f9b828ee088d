/*
 * Holds one candidate output size, frame rate and hardware flag for a codec, plus the ranges and
 * alignments needed to re-align it. The short constructor leaves source null and the codec, ranges
 * and alignments for the caller to set. The other constructor copies them from a CodecCandidate,
 * reading its frame rate from profile and its alignments from colorFormats.
 */
package app.encoder;

import android.util.Range;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;

public class VideoSizeInfo {

    public final CodecCandidate source;
    public int height;
    public int width;
    public int frameRate;
    public boolean hardware;
    public MediaCodecInfo codecInfo;
    public Range<Integer> widthRange;
    public Range<Integer> heightRange;
    public int[] alignments;

    public VideoSizeInfo(int width, int height, int frameRate, boolean hardware) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.hardware = hardware;
        source = null;
    }

    public VideoSizeInfo(CodecCandidate codecCandidate) {
        width = codecCandidate.width;
        height = codecCandidate.height;
        frameRate = codecCandidate.profile;
        hardware = codecCandidate.hardware;
        codecInfo = codecCandidate.format;
        alignments = codecCandidate.colorFormats;
        widthRange = codecCandidate.getWidthRange();

        // Without video capabilities, the height range falls back to 20..1080, the same default
        // CodecSelector uses.
        if (codecCandidate.format.capabilities != null) {
            if (codecCandidate.format.capabilities.getVideoCapabilities() != null) {
                heightRange = codecCandidate.format.capabilities.getVideoCapabilities().getSupportedHeights();
            } else {
                heightRange = new Range<>(20, 1080);
            }
        } else {
            heightRange = new Range<>(20, 1080);
        }
        source = codecCandidate;
    }

    /**
     * Used as a comparator, this orders hardware entries ahead of software ones, and all other
     * pairs tie.
     */
    public static int compare(VideoSizeInfo x, VideoSizeInfo y) {

        if (x.hardware && !y.hardware) {
            return -1;
        } else if (y.hardware && !x.hardware) {
            return 1;
        } else {
            return 0;
        }
    }
}
