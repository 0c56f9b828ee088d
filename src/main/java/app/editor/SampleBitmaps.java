package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.velvavo.transcoder.App;

/**
 * Square sample frames for transition previews: a colored square with the drawable in its middle
 * and a label along the bottom.
 */
public final class SampleBitmaps {

    private SampleBitmaps() {
    }

    /**
     * @param drawableRes drawable drawn in the middle half of the frame
     * @param size        width and height in pixels
     * @param color       background color
     * @param label       text drawn along the bottom edge
     */
    public static Bitmap create(int drawableRes, int size, int color, String label) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Drawable drawable = ContextCompat.getDrawable(App.appContext, drawableRes);
        if (drawable != null) {
            int inset = size / 4;
            drawable.setBounds(new Rect(inset, inset, size - inset, size - inset));
            drawable.draw(canvas);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 6f);
        canvas.drawText(label, size / 2f, size - size / 12f, paint);
        return bitmap;
    }
}
