/*
 * Dumps a FileBackedBitmap's pixels to its path in a raw, uncompressed layout on a background
 * thread. The file holds a 16-byte header of four big-endian ints, followed by the pixel bytes
 * exactly as the bitmap stores them. A reader must parse the header in the same order to rebuild
 * the bitmap.
 */
package app.galtatec;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.editor.overlay.EditorUtils;
import app.util.DebugLog;
import app.util.ErrorLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class RawBitmapSaveTask extends AsyncTask<Void, Void, Void> {
    public final FileBackedBitmap holder;

    public RawBitmapSaveTask(FileBackedBitmap holder) {
        this.holder = holder;
    }

    @Override
    public Void doInBackground(Void... params) {
        Bitmap bitmap = holder.bitmap;
        String filePath = holder.path;

        // Nothing is written when the bitmap is missing or recycled, or when the path is empty.
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(filePath)) {
            Object[] message = {"saveRawBitmap", "Bitmap is NULL or empty filePath !!!"};
            if (DebugLog.enabled) {
                // The message is only assembled; nothing writes it out.
                StringBuilder builder = new StringBuilder();
                for (Object part : message) {
                    builder.append(part);
                }
                builder.toString();
            }
            return null;
        }

        DataOutputStream dos = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                // Creates missing parent folders first, since FileOutputStream fails when the
                // directory does not exist.
                if (file.getParent() != null) {
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                }
            }

            dos = new DataOutputStream(new FileOutputStream(file));
            // The header is a fixed marker int, then width, height and the Config ordinal. The
            // ordinal depends on the enum's declaration order, so a reader must map it back with
            // the same enum.
            dos.writeInt(777142615);
            dos.writeInt(bitmap.getWidth());
            dos.writeInt(bitmap.getHeight());
            Bitmap.Config config = bitmap.getConfig();
            if (config == null) {
                // A null config is recorded as ARGB_8888.
                config = Bitmap.Config.ARGB_8888;
            }
            dos.writeInt(config.ordinal());

            // The array holds rowBytes times height bytes, the amount copyPixelsToBuffer fills. A
            // 100 by 50 ARGB_8888 bitmap gives 400 × 50 = 20000 bytes, making a 20016-byte file.
            byte[] pixels = new byte[bitmap.getRowBytes() * bitmap.getHeight()];
            ByteBuffer buffer = ByteBuffer.wrap(pixels);
            bitmap.copyPixelsToBuffer(buffer);
            dos.write(pixels);
        } catch (IOException e) {
            // IO failures are only logged and the stream is closed either way, so a failed write
            // can leave a partial file.
            ErrorLog.logError(null, e);
        } finally {
            EditorUtils.closeQuietly(dos);
        }

        return null;
    }
}
