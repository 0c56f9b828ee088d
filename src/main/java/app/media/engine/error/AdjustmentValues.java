package app.media.engine.error;

/**
 * A save failed because one of its media could not be read; mediaUri names that media so the
 * screen can point the user at it.
 */
public class AdjustmentValues extends RuntimeException {

    public final String mediaUri;

    public AdjustmentValues(String mediaUri, Throwable cause) {
        super("Cannot read " + mediaUri, cause);
        this.mediaUri = mediaUri;
    }
}
