/*
 * Orders MediaCodecInfo entries so that software-only codecs sort before the others. Two entries
 * with the same softwareOnly flag compare equal, so a stable sort keeps their relative order.
 */
package app.editor;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;

import java.util.Comparator;

public class TrackPriorityComparator implements Comparator {
    @Override
    public int compare(Object obj, Object obj2) {
        MediaCodecInfo t2 = (MediaCodecInfo) obj;
        MediaCodecInfo t3 = (MediaCodecInfo) obj2;
        if (t2.softwareOnly && !t3.softwareOnly) {
            return -1;
        }
        return (t3.softwareOnly && !t2.softwareOnly) ? 1 : 0;
    }
}
