package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Bitmap file helpers.
 */
public final class BitmapFiles {

    private BitmapFiles() {
    }

    /**
     * Writes bitmap to file (parent folders are created) and returns whether the compressor
     * succeeded. With notifyGallery and a context the file is handed to the media scanner. A write
     * failure is thrown unchecked, so a Task running this ends with the error.
     */
    public static boolean saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality,
                                     Context context, boolean notifyGallery) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        boolean written;
        try (OutputStream out = new FileOutputStream(file)) {
            written = bitmap.compress(format, quality, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (notifyGallery && context != null) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }
        return written;
    }

    /**
     * Decodes the image file at path; throws IOException when it can't be read or decoded.
     */
    public static Bitmap loadBitmap(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("Cannot decode bitmap " + path);
        }
        return bitmap;
    }

    /**
     * Decodes the image at path (a file path or a content/file uri), subsampled by a power of two
     * while it stays at least reqWidth x reqHeight. Returns null when it can't be read.
     */
    public static Bitmap decodeSampled(Context context, String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(context, path, options);
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return decodeStream(context, path, options);
    }

    /**
     * The image at path scaled to exactly width x height; throws IllegalStateException when it
     * can't be decoded.
     */
    public static Bitmap loadScaledBitmap(Context context, String path, int width, int height) {
        Bitmap decoded = decodeSampled(context, path, width, height);
        if (decoded == null) {
            throw new IllegalStateException("Cannot decode bitmap " + path);
        }
        if (decoded.getWidth() == width && decoded.getHeight() == height) {
            return decoded;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    private static Bitmap decodeStream(Context context, String path, BitmapFactory.Options options) {
        if (path == null) {
            return null;
        }
        if (!path.contains("://") || path.startsWith("file://")) {
            String file = path.startsWith("file://") ? Uri.parse(path).getPath() : path;
            return BitmapFactory.decodeFile(file, options);
        }
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(path))) {
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
