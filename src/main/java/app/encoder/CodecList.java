package app.encoder;

import android.text.TextUtils;

import app.codec.KeyedStore;
import app.track.TrackType;
import d.e.b.b.i2.t;
import d.e.b.b.p2.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds codec candidate lists and chosen encoder names per track kind. failedCodecs collects names
 * of candidates whose format could not be adjusted.
 */
public class CodecList {
    public static boolean forceSoftware;
    public static boolean logEnabled;

    public Describer nameSource = EmptyDescriptor.INSTANCE;
    public KeyedStore<String> encoderNames = new KeyedStore<>();
    public KeyedStore<String> decoderNames = new KeyedStore<>();

    /**
     * videoCodecs is filled by addCodecs and read by getCodecsForMime. typedCodecs is filled by
     * storeCodecs.
     */
    public KeyedStore<List<t>> videoCodecs = new KeyedStore<>(new ArrayList(), new ArrayList());
    public KeyedStore<List<t>> typedCodecs = new KeyedStore<>(new ArrayList(), new ArrayList());

    public KeyedStore<Comparator<t>> comparators = new KeyedStore<>();
    public Set<String> failedCodecs = new HashSet<>();
    public String defaultName = "";
    public Comparator<t> comparator;
    public CodecCandidate codecDescriber;

    public List<t> getAllCodecs() {
        // Returns the audio-slot list of videoCodecs, or a new empty list when none is stored.
        if (videoCodecs.hasAudio()) {
            return videoCodecs.audio();
        }
        return new ArrayList<>();
    }

    public List<t> getCodecsFor(TrackType trackType) {
        return typedCodecs.values.get(trackType);
    }

    public List<t> getCodecsForMime(String mime) {
        boolean isVideo = s.g(mime);
        return isVideo ? videoCodecs.video() : videoCodecs.audio();
    }

    public void recordName(String encoderName, String mime) {
        boolean isVideo = s.g(mime);
        if (isVideo) {
            encoderNames.setVideo(encoderName);
        } else {
            encoderNames.setAudio(encoderName);
        }
    }

    public void storeCodecs(String mime, List<t> codecInfos) {
        boolean isVideo = s.g(mime);
        if (isVideo) {
            typedCodecs.setVideo(codecInfos);
        } else {
            typedCodecs.setAudio(codecInfos);
        }
        // Sorting happens after the list is stored and works in place on the caller's list.
        if (comparator != null) {
            Collections.sort(codecInfos, comparator);
        }
    }

    public void setComparator(Comparator<t> comp) {
        comparators.values.put(TrackType.VIDEO, comp);
    }

    public Comparator<t> getComparator() {
        return comparators.get(TrackType.VIDEO);
    }

    public void addCodecs(String mime, List<t> codecInfos) {
        TrackType trackType = s.g(mime) ? TrackType.VIDEO : TrackType.AUDIO;
        if (trackType == TrackType.VIDEO) {
            videoCodecs.setVideo(codecInfos);
        } else {
            videoCodecs.setAudio(codecInfos);
        }
        // Lists are sorted only when a comparator is registered for that track. setComparator
        // registers only VIDEO, so audio lists keep their given order.
        if (comparators.hasType(trackType)) {
            Collections.sort(codecInfos, comparators.require(trackType));
        }
    }

    public String getSelectedName() {
        // Yields "" when the latest decoder name is null or empty.
        return !TextUtils.isEmpty(decoderNames.latest()) ? decoderNames.latest() : "";
    }

    public String getName() {
        return encoderNames.hasType(TrackType.VIDEO) ? encoderNames.video() : "";
    }

    public List<t> getVideoCodecs() {
        return videoCodecs.video();
    }

    public interface Describer {
        String describe();
    }
}
