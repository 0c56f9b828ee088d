/*
 * Keeps per-track codec bookkeeping for the encoders: lists of candidate codecs keyed by track
 * type, the names of the chosen encoders and decoders, comparators that order the candidates, and
 * the names of codecs that were rejected. Callers store candidate lists with addCodecs or
 * storeCodecs, which sort the given list in place when a matching comparator is set. They read the
 * lists back by mime type or by track type. Two static helpers classify a failure by its stack
 * trace and filter out failed codecs by name.
 */
package app.encoder;

import android.text.TextUtils;

import app.codec.KeyedStore;
import com.otaliastudios.transcoder.engine.TrackType;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CodecList {
    public static boolean forceSoftware;
    public static boolean logEnabled;

    public Describer nameSource = EmptyDescriptor.INSTANCE;
    public KeyedStore<String> encoderNames = new KeyedStore<>();
    public KeyedStore<String> decoderNames = new KeyedStore<>();

    /**
     * These are two separate stores: addCodecs fills videoCodecs and it is read by mime, while
     * storeCodecs fills typedCodecs and it is read by track type.
     */
    public KeyedStore<List<MediaCodecInfo>> videoCodecs = new KeyedStore<>(new ArrayList(), new ArrayList());
    public KeyedStore<List<MediaCodecInfo>> typedCodecs = new KeyedStore<>(new ArrayList(), new ArrayList());

    /**
     * Keyed by track type; setComparator writes only the VIDEO slot, and addCodecs sorts with the
     * slot that matches the list's track type.
     */
    public KeyedStore<Comparator<MediaCodecInfo>> comparators = new KeyedStore<>();
    /**
     * Names of codecs that CodecSelector.adjustFormat rejected during encoder selection;
     * withoutFailed drops codecs by these names.
     */
    public Set<String> failedCodecs = new HashSet<>();
    public String defaultName = "";
    /**
     * Read only by storeCodecs and kept apart from the comparators store, so setComparator has no
     * effect on it.
     */
    public Comparator<MediaCodecInfo> comparator;
    public CodecCandidate fallback;

    /**
     * Returns the audio slot of videoCodecs when one is stored; otherwise it returns a new empty
     * list.
     */
    public List<MediaCodecInfo> getAllCodecs() {
        if (videoCodecs.hasAudio()) {
            return videoCodecs.audio();
        }
        return new ArrayList<>();
    }

    public List<MediaCodecInfo> getCodecsFor(TrackType trackType) {
        return typedCodecs.values.get(trackType);
    }

    /**
     * Any mime that MimeTypes.isVideo rejects, audio or otherwise, reads the audio slot.
     */
    public List<MediaCodecInfo> getCodecsForMime(String mime) {
        boolean isVideo = MimeTypes.isVideo(mime);
        return isVideo ? videoCodecs.video() : videoCodecs.audio();
    }

    public void recordName(String encoderName, String mime) {
        boolean isVideo = MimeTypes.isVideo(mime);
        if (isVideo) {
            encoderNames.setVideo(encoderName);
        } else {
            encoderNames.setAudio(encoderName);
        }
    }

    /**
     * The passed list is sorted in place after it is stored; with comparator null it keeps its
     * given order.
     */
    public void storeCodecs(String mime, List<MediaCodecInfo> codecInfos) {
        boolean isVideo = MimeTypes.isVideo(mime);
        if (isVideo) {
            typedCodecs.setVideo(codecInfos);
        } else {
            typedCodecs.setAudio(codecInfos);
        }
        if (comparator != null) {
            Collections.sort(codecInfos, comparator);
        }
    }

    public void setComparator(Comparator<MediaCodecInfo> comp) {
        comparators.values.put(TrackType.VIDEO, comp);
    }

    public Comparator<MediaCodecInfo> getComparator() {
        return comparators.get(TrackType.VIDEO);
    }

    /**
     * Uses the same routing as getCodecsForMime, so that method returns the list added here for a
     * mime. Sorting is skipped when no comparator is set for the track, so audio lists keep their
     * given order unless something fills the AUDIO slot of comparators.
     */
    public void addCodecs(String mime, List<MediaCodecInfo> codecInfos) {
        TrackType trackType = MimeTypes.isVideo(mime) ? TrackType.VIDEO : TrackType.AUDIO;
        if (trackType == TrackType.VIDEO) {
            videoCodecs.setVideo(codecInfos);
        } else {
            videoCodecs.setAudio(codecInfos);
        }
        if (comparators.hasType(trackType)) {
            Collections.sort(codecInfos, comparators.require(trackType));
        }
    }

    /**
     * Returns an empty string when the latest decoder name is null or empty.
     */
    public String getSelectedName() {
        return !TextUtils.isEmpty(decoderNames.latest()) ? decoderNames.latest() : "";
    }

    /**
     * Returns an empty string when no video encoder name has been recorded.
     */
    public String getName() {
        return encoderNames.hasType(TrackType.VIDEO) ? encoderNames.video() : "";
    }

    public List<MediaCodecInfo> getVideoCodecs() {
        return videoCodecs.video();
    }

    /**
     * True when a frame of the stack trace is in an encoder step (feedEncoder or drainEncoder).
     */
    public static boolean isEncoderFailure(StackTraceElement[] stackTrace) {
        // Null frames become the empty string and never match; the first matching frame ends the
        // scan, and an empty array gives false.
        for (StackTraceElement line : stackTrace) {
            String s = line != null ? line.toString() : "";
            if (s.contains("feedEncoder") || s.contains("drainEncoder")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The codecs whose names are not among the failed ones, in their order.
     */
    public static ArrayList<MediaCodecInfo> withoutFailed(List<MediaCodecInfo> codecs, Collection<String> failed) {
        // Matching is by name, so codecs that share a name are all dropped or all kept; with an
        // empty failed collection the result is a new list holding every codec.
        ArrayList<MediaCodecInfo> left = new ArrayList<>();
        for (MediaCodecInfo codec : codecs) {
            if (!failed.contains(codec.name)) {
                left.add(codec);
            }
        }
        return left;
    }

    public interface Describer {
        String describe();
    }
}
