/*
 * Pairs an in-memory bitmap with a file path so the image can be reloaded from disk when the
 * bitmap is missing or recycled. Only the path goes through a Parcel, and the receiving side
 * reloads pixels from that file if it exists. Changes must therefore be saved to the path first,
 * for example by the save tasks, to survive parceling. Load failures are logged and leave the
 * bitmap null or unchanged.
 */
package app.galtatec;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import core.common.ErrorHandler;
import app.util.BitmapFiles;
import app.util.ErrorLog;
import app.util.FileUtils;
import app.util.ObjectUtils;

import java.io.File;
import java.io.IOException;

public class FileBackedBitmap implements Parcelable {
    /**
     * Shared by all instances and read by BitmapSaveTask; it may be null.
     */
    public static ErrorHandler errorHandler;
    public static final Parcelable.Creator<FileBackedBitmap> CREATOR = new Parcelable.Creator<FileBackedBitmap>() {
        @Override
        // android.os.Parcelable.Creator
        public FileBackedBitmap createFromParcel(Parcel in) {
            return new FileBackedBitmap(in);
        }

        @Override
        // android.os.Parcelable.Creator
        public FileBackedBitmap[] newArray(int size) {
            return new FileBackedBitmap[size];
        }
    };
    public Bitmap bitmap;
    public String path;

    @Override
    // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public FileBackedBitmap() {
    }

    /**
     * Loads eagerly and lets IOException reach the caller, unlike fromPath, which leaves loading
     * to ensureLoaded.
     */
    public static FileBackedBitmap load(String filePath) throws IOException {
        FileBackedBitmap result = new FileBackedBitmap();
        result.path = filePath;
        result.bitmap = BitmapFiles.loadBitmap(filePath);
        return result;
    }

    public static FileBackedBitmap fromPath(String filePath) {
        FileBackedBitmap result = new FileBackedBitmap();
        result.path = filePath;
        return result;
    }

    public FileBackedBitmap copyTo(String newFilePath) {
        FileBackedBitmap result = new FileBackedBitmap();
        if (this.bitmap != null) {
            // Copies the pixels into a new mutable bitmap, so edits to one copy do not affect the
            // other.
            result.bitmap = this.bitmap.copy(this.bitmap.getConfig(), true);
        }
        // The file is copied only when a path is set; otherwise the result's path stays null and
        // it cannot reload from disk.
        if (!TextUtils.isEmpty(this.path)) {
            FileUtils.tryCopyFile(new File(this.path), new File(newFilePath));
            result.path = newFilePath;
        }
        return result;
    }

    public FileBackedBitmap(Parcel in) {
        this.path = in.readString();
        if (hasFile()) {
            try {
                this.bitmap = BitmapFiles.loadBitmap(this.path);
            } catch (IOException e) {
                ErrorLog.logError("FileBackedBitmap(Parcel in)", e);
            }
        }
    }

    public final void ensureLoaded() {
        // A live bitmap is kept as it is; loading happens only when the bitmap is null or recycled
        // and the file exists.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            return;
        }
        if (!hasFile()) {
            return;
        }
        try {
            this.bitmap = BitmapFiles.loadBitmap(this.path);
        } catch (IOException e) {
            ErrorLog.logError("FileBackedBitmap.ensureBitmapIsLoaded()", e);
        }
    }

    public boolean hasFile() {
        return !ObjectUtils.isEmpty(this.path) && new File(this.path).exists();
    }

    public int getWidth() {
        // Loads lazily and returns 0 when the bitmap cannot be loaded.
        ensureLoaded();
        if (this.bitmap == null) {
            return 0;
        }
        return this.bitmap.getWidth();
    }

    public boolean isEmpty() {
        // Unlike getWidth, this does not try to load, so an instance made by fromPath reads as
        // empty until something loads it.
        return this.bitmap == null || this.bitmap.isRecycled() || this.bitmap.getWidth() == 0 || this.bitmap.getHeight() == 0;
    }

    public void recycle() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }

        try {
            // Also removes the backing file, so once the delete succeeds a later ensureLoaded
            // finds nothing to reload; deletion errors are only logged.
            FileUtils.deleteExternalFile(this.path, false);
        } catch (Exception e) {
            ErrorLog.logError(null, e);
        }
    }

    @Override
    // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
    }
}
