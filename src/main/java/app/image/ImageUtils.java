package app.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.colorpicker.Gradient;

/**
 * Bitmaps drawn for backgrounds.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * A width x height bitmap (at least 1x1) filled with the gradient described by info, written
     * as "startColor:endColor:angle" (decimal ints, as BackgroundTool writes it); the angle may
     * be left out (0).
     */
    public static Bitmap loadCropImageOfSize(String info, int width, int height) {
        String[] parts = info.split(":");
        int startColor = Integer.parseInt(parts[0].trim());
        int endColor = Integer.parseInt(parts[1].trim());
        int angle = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0;
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(Gradient.createGradient(w, h, angle, startColor, endColor));
        new Canvas(bitmap).drawRect(0, 0, w, h, paint);
        return bitmap;
    }
}
