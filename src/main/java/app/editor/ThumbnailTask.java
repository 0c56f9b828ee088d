package app.editor;

/**
 * One timeline thumbnail to load: the media, the time in it (ms) and its mime type.
 */
public class ThumbnailTask {
    public final String uri;
    public final long position;
    public final String mimeType;

    public ThumbnailTask(String uri, long position, String mimeType) {
        this.uri = uri;
        this.position = position;
        this.mimeType = mimeType;
    }
}
