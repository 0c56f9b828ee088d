/*
 * Animations that paint over the drawn sticker at a given progress instead of supplying a matrix.
 */
package app.ui.animation;

import android.graphics.Canvas;
import android.graphics.RectF;

import app.overlay.text.Sticker;

public interface AnimationDrawer {

    void drawBounds(Canvas canvas, RectF bounds, float position);

    void draw(Canvas canvas, Sticker sticker, float position);
}
