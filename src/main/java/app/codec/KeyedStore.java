package app.codec;

import com.otaliastudios.transcoder.engine.TrackType;

import java.util.HashMap;
import java.util.Map;

/**
 * One value per track type (video and audio). latest() gives the value stored last.
 */
public class KeyedStore<T> {

    public final Map<TrackType, T> values = new HashMap<>();
    private TrackType lastType;

    public KeyedStore() {
    }

    public KeyedStore(T video, T audio) {
        setVideo(video);
        setAudio(audio);
    }

    public T get(TrackType type) {
        return values.get(type);
    }

    /**
     * Like get, but a missing value is an error.
     */
    public T require(TrackType type) {
        T value = values.get(type);
        if (value == null) {
            throw new IllegalStateException("No value for track " + type);
        }
        return value;
    }

    public void set(TrackType type, T value) {
        values.put(type, value);
        lastType = type;
    }

    public T video() {
        return require(TrackType.VIDEO);
    }

    public T audio() {
        return require(TrackType.AUDIO);
    }

    public void setVideo(T value) {
        set(TrackType.VIDEO, value);
    }

    public void setAudio(T value) {
        set(TrackType.AUDIO, value);
    }

    public boolean hasType(TrackType type) {
        return values.get(type) != null;
    }

    public boolean hasVideo() {
        return hasType(TrackType.VIDEO);
    }

    public boolean hasAudio() {
        return hasType(TrackType.AUDIO);
    }

    /**
     * The value stored by the last set call, or null when nothing was stored yet.
     */
    public T latest() {
        return lastType == null ? null : values.get(lastType);
    }
}
