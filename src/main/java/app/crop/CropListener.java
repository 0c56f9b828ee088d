package app.crop;

import android.graphics.Bitmap;

/**
 * Receives the result of a crop screen: the cropped bitmap, or null when cropping failed.
 */
public interface CropListener {
    void onCropped(Bitmap bitmap);
}
