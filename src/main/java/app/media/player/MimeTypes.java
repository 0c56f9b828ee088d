package app.media.player;

/**
 * MIME type checks for picked media.
 */
public final class MimeTypes {

    private MimeTypes() {
    }

    /** True for "image/..." types; null gives false. */
    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }
}
