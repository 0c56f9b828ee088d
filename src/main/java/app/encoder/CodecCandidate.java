/*
 * Describes one codec choice: its name, whether it is hardware, its capability info, size, profile
 * and level values and color formats. getWidthRange reads the supported widths from the video
 * capabilities, or returns a fixed range when there are none. compareByHardware orders candidates
 * for sorting.
 */
package app.encoder;

import android.media.MediaCodecInfo;
import android.util.Range;


public class CodecCandidate {
  public final String codecName;
  public final boolean hardware;
  public final com.google.android.exoplayer2.mediacodec.MediaCodecInfo format;
  public final int width, height, profile, level;
  public final int[] colorFormats;

  public CodecCandidate(boolean hardware, com.google.android.exoplayer2.mediacodec.MediaCodecInfo format, int maxWidth, int maxHeight, int highestWidth,
      int highestHeight, int[] colorFormats, int profileLevel, int bitrate, String codecName) {
    this.hardware = hardware;
    this.format = format;
    this.width = highestWidth;
    this.height = highestHeight;
    this.colorFormats = colorFormats;
    this.profile = profileLevel;
    this.level = bitrate;
    this.codecName = codecName != null ? codecName : "";
  }

  public Range<Integer> getWidthRange() {
    MediaCodecInfo.CodecCapabilities capabilities = format.capabilities;
    if (capabilities != null
        && capabilities.getVideoCapabilities() != null) {
      return format.capabilities.getVideoCapabilities().getSupportedWidths();
    }
    // This range is used when the capability info is missing or isn't for video.
    return new Range<Integer>(20, 1080);
  }

  /**
   * Hardware candidates sort before software ones, and equal kinds compare as 0, so a stable sort
   * keeps their order.
   */
  public static int compareByHardware(CodecCandidate c1, CodecCandidate c2) {
    if (c1.hardware && !c2.hardware) return -1;
    if (c2.hardware && !c1.hardware) return 1;
    return 0;
  }
}
