/*
 * Lets the user draw, move and resize a rectangular or elliptical region over the editor's source
 * bitmap, then commits it as a mask region. Touches arrive in view coordinates and toViewSpace
 * converts them into source-bitmap pixels, which is where cropRect is kept; draw and toImageSpace
 * convert back for display. onDragStart picks a handle code from the touch, onDragMove edits
 * cropRect by that code and repaints a feathered preview through drawMask, and onDragEnd
 * normalizes the rectangle. A tap, or starting a new rectangle, calls applyCrop to commit the
 * current one. attachEditor must run before any gesture or drawing, since it creates the paints,
 * icons and scratch objects.
 */
package app.crop.overlay;

import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.hypot;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sin;
import static java.lang.Math.tan;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import app.core.BaseApplication;
import com.velvavo.videoeditor.R;

public class CropShapeView extends OverlayLayer implements Parcelable {

    public MaskEditorState editor;
    /**
     * True once a new-rectangle drag has moved past the start threshold; until then onDragMove
     * only measures the distance from the anchor.
     */
    public boolean creating;
    /**
     * Fixed corner of a rectangle being created, in bitmap pixels; also the origin for the
     * movement threshold.
     */
    public float anchorX, anchorY;
    /**
     * Previous touch in bitmap pixels, the origin of each move delta; kept apart from touchPoint
     * because draw overwrites that point.
     */
    public float lastTouchX, lastTouchY;
    /**
     * Shared scratch point reused by the gesture handlers and draw; its contents mean nothing
     * between calls.
     */
    public PointF touchPoint;

    public Bitmap lensBitmap;
    public Bitmap aspectBitmap;
    public Paint bitmapPaint;
    /**
     * Handle hit radius in view pixels (24dp); onDragStart scales it into bitmap pixels.
     */
    public float touchRadius;
    /**
     * View-pixel offset of the aspect icon from the bottom-right corner, used both when drawing
     * the icon and when hit-testing it.
     */
    public float iconOffsetX, iconOffsetY;
    /**
     * Smallest side allowed while resizing, in view pixels (48dp); onDragMove converts it to
     * bitmap pixels on each move.
     */
    public float minSize;

    public Paint fillPaint;
    public Paint strokePaint;

    /**
     * Sets the feather width: the distance is (1 - insetRatio) / 10 of the shorter side, so 0.5
     * gives one twentieth and 1.0 gives none.
     */
    public float insetRatio = 0.5f;
    /**
     * Handle codes for handleIndex; the literal 6 means a new rectangle is being drawn, and -1
     * means no drag is active.
     */
    final private static int NONE = 0, LEFT = 1, TOP = 2, RIGHT = 3, BOTTOM = 4, ASPECT = 5;
    public int handleIndex;

    /**
     * Pending region in bitmap pixels, null when nothing is pending; while being created it may be
     * unsorted (left > right) until onDragEnd sorts it.
     */
    public RectF cropRect;
    /**
     * Reused rectangles: blurRect is the inset shape drawMask fills, scratchRect the view-space
     * copy that draw strokes.
     */
    public RectF blurRect, scratchRect;

    public enum ShapeType {
        RECTANGLE, ELLIPSE
    }

    public enum EditMode {
        DRAW, ERASE
    }

    public ShapeType shape = ShapeType.RECTANGLE;
    public EditMode mode = EditMode.ERASE;

    public CropShapeView(MaskEditorState editor) {
        attachEditor(editor);
    }

    /**
     * Commits the pending region and clears it, doing nothing when it is null or empty. The
     * rectangle grows by the same feather distance drawMask uses and is rounded outward to whole
     * pixels: a 200x100 region with insetRatio 0.5 grows by 100 * 0.5 / 10 = 5 on each side.
     */
    public final void applyCrop() {
        if(cropRect == null || cropRect.isEmpty()) {
            return;
        }

        RectF clipRect = new RectF(cropRect);
        Rect nearestRect = new Rect();
        // abs keeps the distance positive for an unsorted rectangle.
        float distance = min(abs(cropRect.width()), abs(cropRect.height())) * (1f - insetRatio) / 10.0f;
        clipRect.inset(-distance, -distance);
        clipRect.roundOut(nearestRect);
        String maskShape = (shape == ShapeType.RECTANGLE) ? "rectangle" : "ellipse";
        editor.commitRegion(nearestRect, maskShape);
        // With the region cleared, the next onDragStart treats any touch as the start of a new
        // rectangle.
        cropRect = null;
        editor.invalidateView();
    }

    @Override
    public void onTap(float viewX, float viewY) {
        // A tap anywhere, inside or outside the region, commits it.
        if(cropRect != null) {
            applyCrop();
        }
    }

    /**
     * Classifies the touch into a handle code in priority order: edge midpoints, then the aspect
     * icon, then inside the shape (move) versus outside (start new). Distances are compared in
     * bitmap pixels, so the view radius is multiplied by bitmap width over view width; a 72px
     * radius at scale 2 tests 144 bitmap pixels.
     */
    @Override
    public void onDragStart(float downX, float downY) {
        touchPoint.set(downX, downY);
        toViewSpace(touchPoint);
        float touchX = touchPoint.x;
        float touchY = touchPoint.y;

        if(cropRect != null) {
            float viewDistance = touchRadius * (editor.sourceBitmap.getWidth() / editor.getBounds().width());
            if(hypot(touchX - cropRect.left, touchY - cropRect.centerY()) <= viewDistance) {
                handleIndex = LEFT;
            }

            else if(hypot(touchX - cropRect.right, touchY - cropRect.centerY()) <= viewDistance) {
                handleIndex = RIGHT;
            }

            else if(hypot(touchX - cropRect.centerX(), touchY - cropRect.top) <= viewDistance) {
                handleIndex = TOP;
            }

            else if(hypot(touchX - cropRect.centerX(), touchY - cropRect.bottom) <= viewDistance) {
                handleIndex = BOTTOM;
            }

            else if(hypot(touchX - cropRect.right - iconOffsetX * (editor.sourceBitmap.getWidth() / editor.getBounds().width()),
                         touchY - cropRect.bottom - iconOffsetY * (editor.sourceBitmap.getWidth() / editor.getBounds().width())) <= viewDistance) {
                // The icon's centre lies iconOffsetX/Y view pixels past the bottom-right corner,
                // so those offsets are scaled into bitmap pixels before measuring.
                handleIndex = ASPECT;
            }

            else if(shape == ShapeType.ELLIPSE) {
                    // equation of ellipse: (x - x0)^2 / rX^2 + (y - y0)^2 / rY^2 = 1
                    float x0 = cropRect.centerX();
                    float y0 = cropRect.centerY();

                    // A zero-size ellipse has no inside, so any touch starts a new shape; this
                    // also keeps the aspect division below from dividing by a zero width.
                    if(cropRect.isEmpty()) {
                        handleIndex = 6;
                    }

                    else {
                        // Dividing the vertical offset by height/width turns the ellipse into a
                        // circle of radius rX: for a 200x100 ellipse a point 40 above centre
                        // counts as 80 and is inside radius 100, one 60 above counts as 120 and is
                        // outside.
                        float aspect = cropRect.height() / cropRect.width();
                        float rX = cropRect.width() / 2.0f;
                        boolean touchIn = hypot(touchX - x0, (touchY - y0) / aspect) <= rX;
                        handleIndex = touchIn ? NONE : 6;
                    }
            }

            else if(!cropRect.contains(touchX, touchY)){
                handleIndex = 6;
            }

            else {
                handleIndex = NONE;
            }
        }

        else {
            handleIndex = 6;
        }

        // The delta origin and the creation anchor both start at the down point; creating stays
        // false until onDragMove crosses its threshold.
        lastTouchX = touchPoint.x;
        lastTouchY = touchPoint.y;
        anchorX = lastTouchX;
        anchorY = lastTouchY;
        creating = false;
    }

    /**
     * Applies the move to cropRect according to handleIndex, then repaints the mask preview. Edge
     * handles resize symmetrically about the centre, because RectF.inset moves opposite sides by
     * the same amount.
     */
    @Override
    public void onDragMove(float x, float y) {

        // Without a region only the creation code can act; any other code just repaints.
        if(cropRect == null && handleIndex != 6) {
            drawMask();
            editor.invalidateView();
            return;
        }

        // Bitmap pixels per view pixel; minImageSize is the 48dp minimum expressed in bitmap
        // pixels.
        float scaleRate = editor.sourceBitmap.getWidth() / editor.getBounds().width();
        float minImageSize = minSize * scaleRate;

        touchPoint.set(x, y);
        toViewSpace(touchPoint);
        float dx = touchPoint.x - lastTouchX;
        float dy = touchPoint.y - lastTouchY;

        switch(handleIndex) {
            case NONE:
                cropRect.offset(dx, dy);
                break;

            // Dragging the left edge of a 100..300 rect to 80 insets by -20, giving 80..320. When
            // shrinking, a width under the minimum makes the second inset negative and grows it
            // back: width 40 with minimum 96 insets by -28 to reach 96.
            case LEFT:
                if(touchPoint.x < cropRect.left) {
                    cropRect.inset(touchPoint.x - cropRect.left, 0f);
                } else {
                    cropRect.inset(touchPoint.x - cropRect.left, 0f);
                    cropRect.inset(Math.min((cropRect.width() - minImageSize) / 2.0f, 0f), 0f);
                }
                break;

            // Same rule vertically for the top edge.
            case TOP:
                if(touchPoint.y < cropRect.top) {
                    cropRect.inset(0f, touchPoint.y - cropRect.top);
                } else {
                    cropRect.inset(0f, touchPoint.y - cropRect.top);
                    cropRect.inset(0f, Math.min((cropRect.height() - minImageSize) / 2.0f, 0f));
                }
                break;

            // Mirrors the left edge: the inset is right minus touch, negative when dragging
            // outward.
            case RIGHT:
                if(touchPoint.x > cropRect.right) {
                    cropRect.inset(cropRect.right - touchPoint.x, 0f);
                } else {
                    cropRect.inset(cropRect.right - touchPoint.x, 0f);
                    cropRect.inset(Math.min((cropRect.width() - minImageSize) / 2.0f, 0f), 0f);
                }
                break;

            case BOTTOM:
                if(touchPoint.y > cropRect.bottom) {
                    cropRect.inset(0f, cropRect.bottom - touchPoint.y);
                } else {
                    cropRect.inset(0f, cropRect.bottom - touchPoint.y);
                    cropRect.inset(0f, Math.min((cropRect.height() - minImageSize) / 2.0f, 0f));
                }
                break;

            case ASPECT:
                // The unit vector along the diagonal has slope height/width, so moving along it
                // keeps the aspect ratio: for 300x400, cos is 0.6 and sin 0.8, and t = 10 insets
                // by (-6, -8) to give 312x416. t is the drag delta projected onto that diagonal
                // and is negative when dragging inward.
                float angle = (float) atan2(cropRect.height(), cropRect.width());
                float normal_dx = (float) cos(angle);
                float normal_dy = (float) sin(angle);
                float t = dx * normal_dx + dy * normal_dy;
                float minAllowedWidth, minAllowedHeight;

                // The shorter side takes the minimum and the other follows the ratio, since
                // tan(angle) equals height/width.
                if(cropRect.width() < cropRect.height()) {
                    minAllowedWidth = minImageSize;
                    minAllowedHeight = (float) (minImageSize * tan(angle));
                } else {
                    minAllowedHeight = minImageSize;
                    minAllowedWidth = (float) (minImageSize / tan(angle));
                }

                // growing only applies once the touch is past the resize icon
                if(t > 0){
                    // Both coordinates must pass the threshold; shrinking (t <= 0) is never
                    // blocked.
                    if(touchPoint.x < cropRect.right + iconOffsetX * scaleRate
                            || touchPoint.y < cropRect.bottom + iconOffsetX * scaleRate) {
                        t = 0f;
                    }
                }

                cropRect.inset(-t * normal_dx, -t * normal_dy);

                // Restores the minimum size about the centre after shrinking too far.
                if(cropRect.width() < minAllowedWidth || cropRect.height() < minAllowedHeight) {
                    cropRect.inset((cropRect.width() - minAllowedWidth) / 2.0f, (cropRect.height() - minAllowedHeight) / 2.0f);
                }

                break;

            // Creation waits until the touch is 5 view pixels (scaled to bitmap pixels) from the
            // anchor, so a small jitter doesn't commit the old region. Crossing the threshold
            // commits any current region and starts a zero-size rectangle at the current point,
            // not at the down point.
            case 6:
                if(!creating) {
                    double dist = hypot(touchPoint.x - anchorX, touchPoint.y - anchorY);
                    if(dist >= 5.0f * scaleRate) {
                        if(cropRect != null && !cropRect.isEmpty()) {
                            applyCrop();
                        }

                        anchorX = touchPoint.x;
                        anchorY = touchPoint.y;
                        cropRect = new RectF(anchorX, anchorY, anchorX, anchorY);
                        creating = true;
                    }
                }

                else {
                    // The anchor stays fixed and the opposite corner follows the touch; dragging
                    // up or left leaves the rectangle unsorted.
                    cropRect.set(anchorX, anchorY, touchPoint.x, touchPoint.y);
                }
        }

        lastTouchX = touchPoint.x;
        lastTouchY = touchPoint.y;
        drawMask();
        editor.invalidateView();
    }

    @Override
    public void onDragEnd(float x, float y) {
        // -1 lets draw show the handles again, since it hides them only for code 6; sorting gives
        // later hit tests left <= right and top <= bottom.
        handleIndex = -1;
        if(cropRect != null) {
            cropRect.sort();
        }
        editor.invalidateView();
    }

    @Override
    public void onHistoryPoint(float x, float y) {

    }

    /**
     * Strokes the region outline in view coordinates and, unless a rectangle is being created,
     * draws the four edge handles and the aspect icon.
     */
    @Override
    public void draw(Canvas canvas) {
        if(cropRect != null) {
            RectF transformedRect = scratchRect;
            RectF viewBound = editor.getBounds();
            float scaleRate = editor.sourceBitmap.getWidth() / viewBound.width();
            float deltaX = viewBound.left;
            float deltaY = viewBound.top;
            transformedRect.left = (cropRect.left / scaleRate) + deltaX;
            transformedRect.top = (cropRect.top / scaleRate) + deltaY;
            transformedRect.right = (cropRect.right / scaleRate) + deltaX;
            transformedRect.bottom = (cropRect.bottom / scaleRate) + deltaY;
            // Only the scratch copy is sorted, so an unsorted cropRect still draws correctly.
            transformedRect.sort();
            if(shape == ShapeType.RECTANGLE) {
                canvas.drawRect(transformedRect, strokePaint);
            } else {
                canvas.drawOval(transformedRect, strokePaint);
            }
        }

        if(handleIndex != 6 && cropRect != null) {
            touchPoint.set(cropRect.left, cropRect.centerY());
            toImageSpace(touchPoint);
            canvas.drawBitmap(lensBitmap, touchPoint.x - lensBitmap.getWidth() / 2f, touchPoint.y - lensBitmap.getHeight() / 2f, bitmapPaint);

            touchPoint.set(cropRect.right, cropRect.centerY());
            toImageSpace(touchPoint);
            canvas.drawBitmap(lensBitmap, touchPoint.x - lensBitmap.getWidth() / 2f, touchPoint.y - lensBitmap.getHeight() / 2f, bitmapPaint);

            touchPoint.set(cropRect.centerX(), cropRect.top);
            toImageSpace(touchPoint);
            canvas.drawBitmap(lensBitmap, touchPoint.x - lensBitmap.getWidth() / 2f, touchPoint.y - lensBitmap.getHeight() / 2f, bitmapPaint);

            touchPoint.set(cropRect.centerX(), cropRect.bottom);
            toImageSpace(touchPoint);
            canvas.drawBitmap(lensBitmap, touchPoint.x - lensBitmap.getWidth() / 2f, touchPoint.y - lensBitmap.getHeight() / 2f, bitmapPaint);

            // max picks the bottom-right corner even when cropRect is unsorted; the view-pixel
            // icon offsets are added after conversion, matching the hit test in onDragStart.
            touchPoint.set(max(cropRect.left, cropRect.right), max(cropRect.top, cropRect.bottom));
            toImageSpace(touchPoint);
            canvas.drawBitmap(aspectBitmap, touchPoint.x - aspectBitmap.getWidth() / 2f + iconOffsetX, touchPoint.y - aspectBitmap.getHeight() / 2f + iconOffsetY, bitmapPaint);
        }
    }

    /**
     * Inverse of toViewSpace, from bitmap pixels to view coordinates: with bounds left 50 and
     * scale 2, bitmap x 100 maps to 100 / 2 + 50 = 100.
     */
    public final void toImageSpace(PointF point) {
        RectF viewBound = editor.getBounds();
        float scaleRate = editor.sourceBitmap.getWidth() / viewBound.width();
        float deltaX = viewBound.left;
        float deltaY = viewBound.top;
        point.x = (point.x / scaleRate) + deltaX;
        point.y = (point.y / scaleRate) + deltaY;
    }

    /**
     * Binds the editor and builds the paints, icons, dp-based sizes and scratch objects; the
     * editor constructor calls this but the Parcel constructor doesn't, so a restored layer needs
     * it before use.
     */
    public void attachEditor(MaskEditorState editor) {
        this.editor = editor;
        Resources resources = BaseApplication.appContext.getResources();
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, resources.getDisplayMetrics()));
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        lensBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_lens_8dp);
        aspectBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_aspect_ratio_24dp);
        touchRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, resources.getDisplayMetrics());
        iconOffsetX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, resources.getDisplayMetrics());
        iconOffsetY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, resources.getDisplayMetrics());
        minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0f, resources.getDisplayMetrics());
        touchPoint = new PointF();
        blurRect = new RectF();
        scratchRect = new RectF();
        // Starts with no active drag, so draw shows handles for any region.
        handleIndex = -1;
    }

    /**
     * Repaints the editor's mask canvas with a soft-edged copy of the region: the shape shrinks by
     * the feather distance on each side and is blurred with that same radius, then the editor
     * recomposites. Does nothing without a region or a source bitmap.
     */
    public void drawMask() {
        if(cropRect != null && editor.sourceBitmap != null) {
            float rectWidth = abs(cropRect.width());
            float rectHeight = abs(cropRect.height());
            float distance = min(rectWidth, rectHeight) * (1.0f - insetRatio) / 10.0f;
            float blurRectWidth = rectWidth - 2.0f * distance;
            float blurRectHeight = rectHeight - 2.0f * distance;
            float centerX = cropRect.centerX();
            float centerY = cropRect.centerY();
            // Only a positive distance gets a blur; a zero-size region, or insetRatio 1, is drawn
            // hard-edged.
            if (distance > 0) {
                fillPaint.setMaskFilter(new BlurMaskFilter(distance, BlurMaskFilter.Blur.NORMAL));
            } else {
                fillPaint.setMaskFilter(null);
            }
            blurRect.set(centerX - blurRectWidth / 2, centerY - blurRectHeight / 2, centerX + blurRectWidth / 2, centerY + blurRectHeight / 2);
            Canvas out = editor.maskCanvas;
            // Clearing first leaves only the current region in the mask.
            out.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (shape == ShapeType.RECTANGLE) {
                out.drawRect(blurRect, fillPaint);
            } else {
                out.drawOval(blurRect, fillPaint);
            }
            editor.drawComposite();
        }
    }

    /**
     * Maps view coordinates to source-bitmap pixels by subtracting the bounds origin and
     * multiplying by bitmap width over bounds width; y uses the same width ratio.
     */
    public final void toViewSpace(PointF pointF) {
        RectF viewBound = editor.getBounds();
        float scaleRate = editor.sourceBitmap.getWidth() / viewBound.width();
        float deltaX = viewBound.left;
        float deltaY = viewBound.top;
        pointF.x = (pointF.x - deltaX) * scaleRate;
        pointF.y = (pointF.y - deltaY) * scaleRate;
    }

    /**
     * Restores only what writeToParcel writes, in the same order; editor, paints and scratch
     * objects stay unset until attachEditor.
     */
    public CropShapeView(Parcel in) {
        insetRatio = in.readFloat();
        cropRect = in.readParcelable(RectF.class.getClassLoader());
        shape = (ShapeType) in.readSerializable();
        mode = (EditMode) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(insetRatio);
        out.writeParcelable(cropRect, flags);
        out.writeSerializable(shape);
        out.writeSerializable(mode);
    }

    public static final Creator<CropShapeView> CREATOR = new Creator<CropShapeView>() {
        @Override
        public CropShapeView createFromParcel(Parcel in) {
            return new CropShapeView(in);
        }

        @Override
        public CropShapeView[] newArray(int size) {
            return new CropShapeView[size];
        }
    };

}
