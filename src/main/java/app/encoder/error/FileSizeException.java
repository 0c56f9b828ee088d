package app.encoder.error;

/**
 * An input file is too small to be read (empty or cut off); the message holds the file's uri.
 */
public class FileSizeException extends IllegalStateException {

    public FileSizeException(String message) {
        super(message);
    }
}
