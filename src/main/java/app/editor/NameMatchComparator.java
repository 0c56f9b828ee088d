package app.editor;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;

import java.util.Comparator;

/**
 * Orders codecs so that the one named as chosen by the user comes first; the others keep their
 * order (the sort is stable).
 */
public class NameMatchComparator implements Comparator<MediaCodecInfo> {

    public final String name;

    public NameMatchComparator(String name) {
        this.name = name;
    }

    @Override
    public int compare(MediaCodecInfo first, MediaCodecInfo second) {
        boolean firstMatches = name.equals(first.name);
        boolean secondMatches = name.equals(second.name);
        if (firstMatches == secondMatches) {
            return 0;
        }
        return firstMatches ? -1 : 1;
    }
}
