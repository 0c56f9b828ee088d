/*
 * Abstract base for elements placed on an editing canvas. It owns the element's transform,
 * selection and lock flags, visible time range, animation controller, optional shape background
 * and optional bitmap mask, while subclasses supply draw, getWidth and getHeight. drawFrame
 * applies the transform and the current animation matrix, lets the animation controller do the
 * drawing, and then draws the active touch renderer over a selected element. refreshRenderer swaps
 * that renderer between a per-element ItemTouchHandler and a lazily built TransformTool according
 * to the dirty flag. State is kept two ways: through Parcel, where the constructor must read
 * fields in the order writeToParcel writes them, and through ElementStyle data via saveTo and
 * loadFrom, with createFromData choosing the subclass from the data type.
 */
package app.overlay.text;

import android.animation.ValueAnimator;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.galtatec.FileBackedBitmap;
import app.editor.overlay.DraftFiles;
import app.geometry.ElementTransform;
import app.geometry.TransformBase;
import app.geometry.TransformData;
import app.rotate.BaseTool;
import app.rotate.ItemTouchHandler;
import app.rotate.TransformTool;
import app.storage.StoragePaths;
import app.ui.animation.AnimationController;
import app.ui.animation.AnimationSpec;
import app.ui.animation.BitmapMask;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

/**
 * 画布上可绘制、可变换元素的基类
 */
public abstract class Sticker implements Parcelable {

    /**
     * Shared serializer; the animation spec travels through the Parcel as a JSON string written
     * and read with it.
     */
    public static Gson json = new Gson();

    public String name;
    public ElementTransform transform;

    public boolean selected;
    public boolean locked = false;
    public boolean dirty;
    /**
     * Set by a transform tool while an invalidate request it issued is still outstanding.
     */
    public boolean pendingInvalidate;

    public int originX;
    public int originY;

    public boolean mirrored;
    public boolean hidden = false;

    /**
     * Replaced by loadFrom or the Parcel constructor; until then the range runs from 0 up to
     * Integer.MAX_VALUE.
     */
    public LifeSpan timeRange = LifeSpan.create(0, Integer.MAX_VALUE);
    public BitmapMask mask;

    /**
     * Cached rectangle reused by getBounds, which resets it on every call, so a caller that
     * enlarges it (as computeBounds does) does not carry that change into the next call.
     */
    public RectF bounds;

    public AnimationController animations = new AnimationController();

    /**
     * defaultRenderer is built by initRenderer, cachedRenderer only on the first refreshRenderer
     * with dirty set, and renderer points at whichever of the two drawFrame currently draws.
     */
    public ItemTouchHandler defaultRenderer;
    public TransformTool cachedRenderer;
    public BaseTool<? extends Sticker> renderer;

    public interface StateListener {
        void onDragStart(Sticker sticker);

        void onDragEnd(Sticker sticker, boolean wrapChanged);

        void onScale(Sticker sticker);

        void onCopy(Sticker sticker);

        void onEdit(Sticker sticker);

        void onDelete(Sticker sticker);
    }

    /**
     * Handed to both renderers by setRenderListener, and to a new TransformTool when
     * refreshRenderer creates one.
     */
    public StateListener renderListener;

    public interface OnStickerChanged {
        void onChanged(Sticker s);
    }

    /**
     * Change callback fired by invalidate and notifyListener; when null, changes go unreported.
     */
    public OnStickerChanged listener;

    public ShapeRenderer shapeRenderer;

    /**
     * Created on first use in transformRect and only touched there under the instance lock.
     */
    public MatrixCamera cameraMatrices;

    /**
     * Leaves transform null, so world size, drawing and hit testing need setTransform first.
     */
    public Sticker(String name) {
        this.name = name;
        initRenderer();
    }

    public Sticker(String name, ElementTransform transform) {
        this.name = name;
        this.transform = transform;
        if (transform != null) {
            transform.element = this;
        }
        initRenderer();
    }

    /**
     * Reads the base fields in the order writeToParcel writes them: transform, seven ints
     * (selected, locked, dirty, originX, originY, mirrored, hidden), time range, animation JSON,
     * then the mask path. Subclass constructors read their own fields after this returns.
     */
    public Sticker(String name, Parcel in) {
        this.name = name;
        transform = in.readParcelable(TransformBase.class.getClassLoader());
        setTransform(transform);
        selected = in.readInt() == 1;
        locked = in.readInt() == 1;
        dirty = in.readInt() == 1;
        originX = in.readInt();
        originY = in.readInt();
        mirrored = in.readInt() == 1;
        hidden = in.readInt() == 1;
        timeRange = in.readParcelable(LifeSpan.class.getClassLoader());
        // A null JSON string makes Gson return null, which keeps the default controller.
        AnimationSpec as = json.fromJson(in.readString(), AnimationSpec.class);
        if (as != null) {
            animations = AnimationController.create(as);
        }
        initRenderer();
        String s = in.readString();
        // An empty string is how writeToParcel marks that there is no mask.
        if (!TextUtils.isEmpty(s)) {
            mask = new BitmapMask(FileBackedBitmap.fromPath(s));
        }
    }

    public abstract void draw(Canvas canvas);

    /**
     * Picks the subclass from the runtime type of the style data; any other ElementStyle subtype
     * yields null, so callers must check.
     */
    public static Sticker createFromData(ElementStyle data, String basePath) {
        if (data instanceof TextData) {
            return TextOverlay.fromProjectData(data, basePath, false);
        } else if (data instanceof BitmapStyle) {
            return BitmapLayer.fromStyle(data, basePath);
        } else if (data instanceof VectorData) {
            return VectorSticker.fromData(data);
        } else {
            return null;
        }
    }

    /**
     * Uses the TransformTool while dirty and the default handler otherwise. The tool is created
     * once, and later calls only reset its points. invalidate fires only when the active renderer
     * object actually changes.
     */
    public void refreshRenderer() {
        BaseTool<? extends Sticker> old = renderer;
        if (dirty) {
            if (cachedRenderer == null) {
                cachedRenderer = new TransformTool(this);
                cachedRenderer.listener = renderListener;
            } else {
                cachedRenderer.resetPoints();
            }
            renderer = cachedRenderer;
        } else {
            renderer = defaultRenderer;
        }

        if (old != renderer) {
            invalidate();
        }
    }

    public boolean isCameraEnabled() {
        return false;
    }

    public void onDepthChanged(int depth) {
    }

    public abstract float getWidth();

    public abstract float getHeight();

    public boolean isInteractive() {
        return false;
    }

    public boolean isPlaying() {
        return false;
    }

    public void invalidate() {
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    /**
     * Writes into out the box of rect under the TextOverlay camera rotation. The cast means only a
     * TextOverlay may call this; computeBounds calls it only when isCameraEnabled returns true,
     * which the base class never does. When applyCameraMatrix returns a matrix, rect itself is
     * overwritten with its mapping and unioned into out, so the caller's input is modified. The
     * save/restore pair leaves the shared Camera unchanged between calls.
     */
    public void transformRect(RectF rect, RectF out) {
        synchronized (this) {
            if (cameraMatrices == null) {
                cameraMatrices = new MatrixCamera(new Matrix(), new Camera());
            }

            cameraMatrices.camera.save();
            TextOverlay.buildRotationMatrix(cameraMatrices.camera, (TextOverlay) this, cameraMatrices.matrix);
            cameraMatrices.matrix.mapRect(out, rect);
            Matrix inverse = TextOverlay.applyCameraMatrix(cameraMatrices.camera, (TextOverlay) this, cameraMatrices.matrix);
            if (inverse != null) {
                inverse.mapRect(rect);
                out.union(rect);
            }

            cameraMatrices.camera.restore();
        }
    }

    /**
     * Absolute value of width times the element's own X scale and its parent's X scale, so
     * mirroring never yields a negative size. For example, width 100, scaleX -0.5 and parent
     * scaleX 2 give 100.
     */
    public float getWorldWidth() {
        return Math.abs(getWidth() * transform.scaleX * transform.parent.scaleX);
    }

    public float getScaledWidth() {
        return Math.abs(getWidth() * transform.scaleX);
    }

    public float getScaledHeight() {
        return Math.abs(getHeight() * transform.scaleY);
    }

    /**
     * Local, untransformed box anchored at 0,0; the returned object is the shared cached
     * rectangle.
     */
    public RectF getBounds() {
        if (bounds == null) {
            bounds = new RectF();
        }
        bounds.set(0, 0, getWidth(), getHeight());
        return bounds;
    }

    public float getWorldHeight() {
        return Math.abs(getHeight() * transform.scaleY * transform.parent.scaleY);
    }

    /**
     * The element is drawn inside save/restore with the transform and then the animation matrix
     * concatenated, so the animation moves it within its own local space. The selection renderer
     * is drawn after restore, in the caller's canvas space, and is skipped during playback.
     */
    public void drawFrame(Canvas canvas, List<Sticker> accessories, long time) {
        canvas.save();
        Matrix m = transform.getCombinedMatrix();
        canvas.concat(m);
        Matrix amatrix = animations.getMatrix(this, time);
        if (amatrix != null) {
            canvas.concat(amatrix);
        }
        animations.draw(canvas, this, time, accessories, amatrix);
        canvas.restore();

        if (selected && !isPlaying()) {
            renderer.draw(canvas);
        }
    }

    /**
     * Fills rect with the local bounds. When b is true and the shape drawer reports a different
     * rectangle, the bounds are enlarged to include it. They are then mapped through the camera
     * when enabled and grown by half a pixel on every side; for example, a plain 100 by 50 element
     * gives (-0.5, -0.5, 100.5, 50.5).
     */
    public void computeBounds(RectF rect, boolean b) {
        RectF bounds = getBounds();
        if (b && shapeRenderer != null) {
            RectF shapeBounds = shapeRenderer.drawer.getBounds(bounds, shapeRenderer.shape);
            if (shapeBounds != bounds) {
                bounds.union(shapeBounds);
            }
        }

        if (isCameraEnabled()) {
            transformRect(bounds, rect);
        } else {
            rect.set(bounds);
        }

        rect.inset(-0.5f, -0.5f);
    }

    public void setRenderListener(StateListener l) {
        renderListener = l;
        if (defaultRenderer != null) {
            defaultRenderer.listener = renderListener;
        }
        if (cachedRenderer != null) {
            cachedRenderer.listener = renderListener;
        }
    }

    /**
     * Final because constructors call it; it replaces both renderer and defaultRenderer with a
     * fresh handler and leaves cachedRenderer as it was.
     */
    public final void initRenderer() {
        renderer = defaultRenderer = new ItemTouchHandler(this);
    }

    /**
     * Gives the target its own transform under the same parent, with copied values and a
     * back-reference to the target. Besides the transform, only selected and locked are copied;
     * every other field keeps the target's value.
     */
    public void copyInto(Sticker o) {
        o.transform = new ElementTransform(transform.parent);
        o.transform.copyFrom(transform);
        o.transform.element = o;
        o.selected = selected;
        o.locked = locked;
    }

    /**
     * Subclasses that support duplication override this; the base throws.
     */
    public Sticker copy() {
        throw new UnsupportedOperationException();
    }

    /**
     * Unlike copyInto, this shares the source's transform object rather than copying it, and
     * transform.element afterwards refers to this instance, not to s.
     */
    public void copyFrom(Sticker s) {
        setTransform(s.transform);
        selected = s.selected;
    }

    /**
     * The base returns null; subclasses build their own data type and call saveTo.
     */
    public ElementStyle toData() {
        return null;
    }

    /**
     * The transform matrix and timeRange are stored by reference, not copied. locked goes into
     * freeTransformed, and DraftFiles turns the mask path into a relative one using the ".rstm/"
     * marker, so loadFrom can resolve it against a base path.
     */
    public void saveTo(ElementStyle data) {
        data.type = name;
        TransformData td = new TransformData();
        td.matrix = transform.matrix;
        td.scaleX = transform.scaleX;
        td.scaleY = transform.scaleY;
        td.rotation = transform.rotation;
        data.transform = td;
        data.freeTransformed = locked;
        data.lifeSpan = timeRange;
        data.animation = animations.toSpec();
        if (shapeRenderer != null) {
            data.textBackground = shapeRenderer.shape.copy();
        }
        // 遮罩位图
        if (mask != null) {
            data.mask = DraftFiles.toRelativePath(mask.source.path, ".rstm/");
        }
    }

    /**
     * Reverses saveTo. fixUuidPrefix selects DraftFiles resolution; otherwise the path is basePath
     * joined to the stored relative path. A mask whose file does not exist is skipped, and a null
     * background or mask in data leaves any existing shapeRenderer or mask untouched.
     */
    public void loadFrom(ElementStyle data, String basePath, boolean fixUuidPrefix) {
        name = data.type;
        setTransform(new ElementTransform(data.transform));
        locked = data.freeTransformed;
        timeRange = data.lifeSpan;
        animations = AnimationController.create(data.animation);
        if (data.textBackground != null) {
            shapeRenderer = new ShapeRenderer(data.textBackground);
        }
        if (!TextUtils.isEmpty(data.mask)) {
            String absPath;
            if (fixUuidPrefix) {
                absPath = DraftFiles.resolveFilePath(basePath, data.mask, true);
            } else {
                absPath = StoragePaths.getExistingFilePath(basePath + "/" + data.mask);
            }
            if (new File(absPath).exists()) {
                mask = new BitmapMask(FileBackedBitmap.fromPath(absPath));
            }
        }
    }

    /**
     * Null removes the background; otherwise an existing renderer is updated in place rather than
     * rebuilt. Always invalidates.
     */
    public void setFilter(ShapeStyle undoShape) {
        if (undoShape == null) {
            shapeRenderer = null;
        } else {
            if (shapeRenderer == null) {
                shapeRenderer = new ShapeRenderer(undoShape);
            } else {
                shapeRenderer.update(undoShape);
            }
        }
        invalidate();
    }

    public void setTransform(ElementTransform t) {
        transform = t;
        if (t != null) {
            t.element = this;
        }
    }

    /**
     * Deselecting a dirty element clears dirty and falls back to the default renderer; selecting
     * only sets the flag.
     */
    public void setSelected(boolean b) {
        selected = b;
        if (!b && dirty) {
            dirty = false;
            refreshRenderer();
        }
    }

    /**
     * Maps the point into local space through the inverse of the combined matrix, cached in
     * transform.inverseMatrix, and tests it against 0..width by 0..height with edges included.
     */
    public boolean containsPoint(float x, float y) {
        float[] pos = new float[] { x, y };
        transform.getCombinedMatrix().invert(transform.inverseMatrix);
        transform.inverseMatrix.mapPoints(pos, pos);
        return pos[0] >= 0 && pos[0] <= getWidth() && pos[1] >= 0 && pos[1] <= getHeight();
    }

    /**
     * delta[0] holds the previous animated value, so multiplying scaleX by value / delta[0] keeps
     * the total factor equal to the current value over the starting one. For example, with
     * delta[0] = 1, the values 0.5 and then 0.25 halve scaleX twice. A value of 0 is skipped so
     * that delta[0] never becomes 0 as a divisor. onRotate runs only when the value equals -r
     * exactly.
     */
    public void animateRotation(float[] delta, Runnable onRotate, float r, ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        if (value == 0) return;
        transform.scaleXBy(value / delta[0]);
        delta[0] = value;
        invalidate();
        if (onRotate != null && value == -r) {
            onRotate.run();
        }
    }

    /**
     * Same stepping as animateRotation, applied to scaleY and ending with onScale when the value
     * equals -s exactly.
     */
    public void animateScale(float[] delta, Runnable onScale, float s, ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();

        if (value == 0) return;

        transform.scaleYBy(value / delta[0]);
        delta[0] = value;
        invalidate();
        if (onScale != null && value == -s) {
            onScale.run();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor. An absent mask is written as an empty string,
     * and subclasses append their own fields after calling this.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(transform, flags);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(locked ? 1 : 0);
        dest.writeInt(dirty ? 1 : 0);
        dest.writeInt(originX);
        dest.writeInt(originY);
        dest.writeInt(mirrored ? 1 : 0);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeParcelable(timeRange, flags);
        dest.writeString(json.toJson(animations.toSpec()));
        dest.writeString(mask != null ? mask.source.path : "");
    }

    public int getKind() {
        return -1;
    }

    /**
     * Matrix and Camera pair kept by transformRect so that it does not allocate on every call.
     */
    public static class MatrixCamera {
        public Matrix matrix;
        public Camera camera;

        public MatrixCamera(Matrix m, Camera c) {
            matrix = m;
            camera = c;
        }
    }
}
