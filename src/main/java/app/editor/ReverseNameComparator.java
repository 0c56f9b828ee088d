package app.editor;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;

import java.util.Comparator;

/**
 * Codec order for a retry after a codec failed: the codec with that name goes last, the others
 * keep their order.
 */
public class ReverseNameComparator implements Comparator<MediaCodecInfo> {

    public final String codecName;

    public ReverseNameComparator(String codecName) {
        this.codecName = codecName;
    }

    @Override
    public int compare(MediaCodecInfo first, MediaCodecInfo second) {
        boolean firstFailed = first.name.equals(codecName);
        boolean secondFailed = second.name.equals(codecName);
        if (firstFailed && !secondFailed) {
            return 1;
        }
        return (secondFailed && !firstFailed) ? -1 : 0;
    }
}
