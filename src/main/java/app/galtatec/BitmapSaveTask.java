/*
 * Writes a FileBackedBitmap's in-memory bitmap to its path on a background thread, as PNG when the
 * bitmap has alpha and as JPEG otherwise.
 */
package app.galtatec;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import core.common.ErrorHandler;
import app.util.BitmapFiles;

import com.velvavo.transcoder.App;

import java.io.File;

public class BitmapSaveTask extends AsyncTask<Void, Void, Void> {
    public final FileBackedBitmap holder;

    public BitmapSaveTask(FileBackedBitmap holder) {
        this.holder = holder;
    }

    @Override
    public Void doInBackground(Void... voids) {
        // A missing bitmap is reported to the shared FileBackedBitmap.errorHandler when one is
        // set, and nothing is written.
        if (holder.bitmap == null){
            ErrorHandler errorHandler = FileBackedBitmap.errorHandler;
            if (errorHandler != null) {
                NoSuchFieldException e = new NoSuchFieldException("Stale is no true???");
                errorHandler.onError(e);
            }
            return null;
        }

        Bitmap.CompressFormat format = holder.bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // Quality 90 applies to JPEG; PNG is lossless and ignores it.
        BitmapFiles.saveBitmap(new File(holder.path), holder.bitmap, format, 90, null, false);
        return null;
    }
}
