/*
 * Holds one sticker's enter and exit animations and evaluates them per frame. create and toSpec
 * convert to and from an AnimationSpec. Alpha and spin animations also sit in per-phase slots,
 * which getMatrix evaluates before folding the lists into one Matrix. Exit animations are used
 * only when no enter effect is active. draw records its matrix in transformMatrix, which
 * computeBounds reads when testing overlaps before masking into a layer.
 */
package app.ui.animation;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import app.outline.LogMessage;
import app.editor.overlay.EditorUtils;
import app.editor.overlay.OverlayManager;
import app.editor.panels.PhaseMap;
import app.editor.panels.ValueSetChain;
import app.overlay.text.Sticker;
import app.util.ObjectUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnimationController {

    /**
     * Order matters: applyAnimation post-concatenates, so later entries apply after earlier ones.
     * create can add two animations of one class; the add methods cannot.
     */
    public ArrayList<BaseAnimation> enterAnimations = new ArrayList<>();
    public ArrayList<BaseAnimation> exitAnimations = new ArrayList<>();
    /**
     * Holds one alpha and one spin animation per phase, each evaluated by its own code path. They
     * also sit in the lists, where their null getMatrix adds nothing.
     */
    public PhaseMap<AlphaAnimation> alphaSlots = new PhaseMap<>();
    public PhaseMap<SpinAnimation> spinSlots = new PhaseMap<>();
    public PhaseMap<ValueSetChain> slotStates = new PhaseMap<>();
    /**
     * Set by applyAlpha. getMatrix clears it and sends -1 on the first frame where no alpha is
     * applied, a value applyAlpha never forwards.
     */
    public boolean hasChanged;
    /**
     * Scratch rectangles, overwritten on each intersects and clipLayer call.
     */
    public RectF bounds = new RectF();
    public RectF tempBounds = new RectF();

    /**
     * A null spec gives an empty controller. Params with no creatable effect are skipped.
     */
    public static AnimationController create(AnimationSpec spec) {
        AnimationController controller = new AnimationController();
        if (spec != null) {
            // a missing animation is reported only once per spec
            boolean once = false;
            if (!ObjectUtils.isEmpty(spec.enterAnimations)) {
                for (AnimationParams param : spec.enterAnimations) {
                    BaseAnimation anim = EditorUtils.createEffect(param);
                    if (anim == null) {
                        if (!once) {
                            OverlayManager.reportError(new RuntimeException("Animation is null for " + param.type));
                            once = true;
                        }
                    } else {
                        controller.enterAnimations.add(anim);
                        controller.addByType(anim.getClass(), anim);
                    }
                }
            }
            if (!ObjectUtils.isEmpty(spec.exitAnimations)) {
                for (AnimationParams param : spec.exitAnimations) {
                    BaseAnimation anim = EditorUtils.createEffect(param);
                    if (anim == null) {
                        if (!once) {
                            OverlayManager.reportError(new RuntimeException("Animation is null for " + param.type));
                            once = true;
                        }
                    } else {
                        controller.exitAnimations.add(anim);
                        controller.addExitByType(anim.getClass(), anim);
                    }
                }
            }
        }
        return controller;
    }

    /**
     * Moves linearly from min(factor, kind) to kind, wraps at 256 and divides by 255. For example,
     * factor 0, kind 255 and progress 0.5 give 127.5, so 0.5 is returned.
     */
    public final float computeValue(Sticker sticker, BaseAnimation animation, long rel) {
        float position = animation.getProgress(rel);
        int kind = sticker.getKind();
        float actualMax = animation.params.factor;
        float min = Math.min(actualMax, kind);
        float result = (min + (position * (kind - min)));
        float ret = (result) % 256;
        return ret / 255.0f;
    }

    /**
     * Enter time counts from the range start. Exit time counts what is left until its end, so exit
     * progress runs from 1 down to 0. Returns null when nothing transforms the sticker.
     */
    public Matrix getMatrix(Sticker sticker, long relTime) {
        long enterRel = relTime - sticker.timeRange.start;
        boolean isAlpha = applyAlpha(alphaSlots.getEnter(), sticker, enterRel);
        Matrix last = getSpinMatrix(spinSlots.getEnter(), sticker, enterRel);
        for (BaseAnimation animation : enterAnimations) {
            last = applyAnimation(animation, sticker, enterRel, last);
        }
        // Exit is tried only when no enter matrix was produced and no enter alpha is active.
        if (last == null && !isAlpha) {
            long exitRel = sticker.timeRange.end - relTime;
            boolean otherAlpha = applyAlpha(alphaSlots.getExit(), sticker, exitRel);
            last = getSpinMatrix(spinSlots.getExit(), sticker, exitRel);
            for (BaseAnimation animation : exitAnimations) {
                last = applyAnimation(animation, sticker, exitRel, last);
            }
            // Sends the -1 reset once after alpha stops.
            if (!otherAlpha && hasChanged) {
                hasChanged = false;
                sticker.onDepthChanged(-1);
            }
            return last;
        }
        if (!isAlpha && hasChanged) {
            hasChanged = false;
            sticker.onDepthChanged(-1);
        }
        return last;
    }

    /**
     * An animation outside its duration, or one that yields a null matrix, passes last through
     * unchanged. The first matrix becomes the accumulator and is modified in place, so the result
     * is an animation's own field and stays valid only until that animation rebuilds it.
     */
    public Matrix applyAnimation(BaseAnimation animation, Sticker sticker, long relTime, Matrix last) {
        if (animation != null && relTime <= animation.params.duration) {
            Matrix matrix = animation.getMatrix(sticker, animation.getProgress(relTime));
            if (matrix == null) {
                return last;
            } else if (last == null) {
                return matrix;
            } else {
                last.postConcat(matrix);
            }
        }
        return last;
    }

    /**
     * Rotates about the center from factor degrees down to 0. For example, factor 360 at progress
     * 0.25 gives 270 degrees.
     */
    public Matrix getSpinMatrix(SpinAnimation animation, Sticker sticker, long relTime) {
        if (animation != null && relTime <= animation.params.duration) {
            float position = animation.getProgress(relTime);
            float angle = animation.params.factor;
            animation.matrix.setRotate(angle - position * angle, sticker.getWidth() / 2.0f, sticker.getHeight() / 2.0f);
            return animation.matrix;
        }
        return null;
    }

    /**
     * EXIT and LOOP both map to the exit list.
     */
    public ArrayList<BaseAnimation> getAnimations(AnimationType type) {
        return type == AnimationType.ENTER ? enterAnimations : exitAnimations;
    }

    /**
     * Clears the enter phase only.
     */
    public void reset() {
        enterAnimations.clear();
        alphaSlots.setEnter(null);
        spinSlots.setEnter(null);
    }

    /**
     * The mask and the drawer animations here paint with DST_IN, so the sticker is drawn once,
     * before the first of them. If the sticker overlaps one in intersection, a layer is opened
     * first so the masks cut only this sticker's pixels.
     */
    public void draw(Canvas canvas, Sticker sticker, long timeMs, List<Sticker> intersection, Matrix matrix) {


        boolean drawn = false;
        boolean clipped = false;
        boolean enterDrawn = false;
        // Read back by computeBounds through sticker.animations.
        transformMatrix = matrix;

        BitmapMask mask = sticker.mask;
        if (mask != null) {
            if (intersects(intersection, sticker)) {
                clipped = clipLayer(canvas, sticker);
            }
            sticker.draw(canvas);

            mask.draw(canvas, sticker, 1.0f);
            drawn = true;
        }


        for (BaseAnimation next : enterAnimations) {
            if (next instanceof AnimationDrawer) {
                long enterRelTime = timeMs - sticker.timeRange.start;
                if (enterRelTime <= next.params.duration) {
                    AnimationDrawer drawer = (AnimationDrawer) next;
                    if (!clipped && intersects(intersection, sticker)) {
                        clipped = clipLayer(canvas, sticker);
                    }
                    if (!drawn) {
                        sticker.draw(canvas);
                    }
                    drawn = true;
                    drawer.draw(canvas, sticker, next.interpolate((1.0f * enterRelTime) / next.params.duration));
                    enterDrawn = true;
                }
            }
        }
        // Exit drawers run only if no enter drawer was active.
        if (!enterDrawn) {
            for (BaseAnimation next : exitAnimations) {
                if (next instanceof AnimationDrawer) {
                    long exitRelTime = sticker.timeRange.end - timeMs;
                    if (exitRelTime <= next.params.duration) {
                        AnimationDrawer drawer = (AnimationDrawer) next;
                        if (!clipped && intersects(intersection, sticker)) {
                            clipped = clipLayer(canvas, sticker);
                        }
                        if (!drawn) {
                            sticker.draw(canvas);
                        }
                        drawn = true;
                        drawer.draw(canvas, sticker, next.interpolate((1.0f * exitRelTime) / next.params.duration));
                    }
                }
            }

        }
        // With no mask and no active drawer, the sticker is still drawn plainly.
        if (!drawn) {
            sticker.draw(canvas);
        }
        // Closes the layer opened by clipLayer.
        if (clipped) {
            canvas.restore();
        }
    }

    /**
     * Matrix from the latest draw; while it is null, computeBounds skips it.
     */
    public Matrix transformMatrix;

    /**
     * Gives canvas-space bounds: the local bounds are mapped first by the animation matrix, then
     * by the sticker's combined transform.
     */
    public final void computeBounds(Sticker sticker, RectF rect) {
        sticker.computeBounds(rect, true);
        if (sticker.animations.transformMatrix != null) {
            sticker.animations.transformMatrix.mapRect(rect);
        }
        sticker.transform.getCombinedMatrix().mapRect(rect);
    }

    /**
     * A null animation is reported and ignored. An existing animation of exactly the same class is
     * removed, so the new one replaces it at the end of the order.
     */
    public void addEnterAnimation(BaseAnimation animation) {
        if (animation == null) {
            OverlayManager.reportError(new RuntimeException("Animation is null"));
            return;
        }
        Iterator<BaseAnimation> iterator = enterAnimations.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getClass() == animation.getClass()) {
                iterator.remove();
            }
        }
        enterAnimations.add(animation);
        addByType(animation.getClass(), animation);
    }

    /**
     * Only exact AlphaAnimation and SpinAnimation classes fill a slot.
     */
    public final void addByType(Type type, BaseAnimation animation) {
        if (type == AlphaAnimation.class) {
            alphaSlots.setEnter((AlphaAnimation) animation);
        } else if (type == SpinAnimation.class) {
            spinSlots.setEnter((SpinAnimation) animation);
        }
    }


    /**
     * Caps the absolute scale so that bounds size times scale stays within
     * OverlayManager.maxWidth. For example, width 500 at scale 4 is 2000, and a limit of 1000
     * would halve it. The layer rect is given at that capped scale, then the scale is put back for
     * drawing. True means the caller must restore.
     */
    public final boolean clipLayer(Canvas canvas, Sticker sticker) {

        float scaleX = Math.abs(sticker.transform.scaleX);
        float scaleY = Math.abs(sticker.transform.scaleY);
        // Zero scale would divide by zero; returning false keeps draw from restoring.
        if (scaleX != 0 && scaleY != 0) {
            sticker.computeBounds(bounds, true);

            float sx = Math.min(1.0f, OverlayManager.maxWidth / (bounds.width() * scaleX));
            float sy = Math.min(1.0f, OverlayManager.maxWidth / (bounds.height() * scaleY));
            float scale = Math.min(sx, sy);

            scaleX *= scale;
            scaleY *= scale;
            canvas.scale((1.0f / scaleX), (1.0f / scaleY));
            canvas.saveLayer(bounds.left * scaleX, bounds.top * scaleY, bounds.right * scaleX, bounds.bottom * scaleY, null);
            canvas.scale(scaleX, scaleY);
            return true;
        }
        return false;

    }

    /**
     * While within the duration, it marks hasChanged and forwards the computed value only if it is
     * non-negative. Returns true whenever active.
     */
    public boolean applyAlpha(AlphaAnimation animation, Sticker sticker, long relTime) {
        if (animation != null && relTime <= animation.params.duration) {
            hasChanged = true;
            float position = animation.getProgress(relTime);
            int kind = sticker.getKind();
            float actualMax = animation.params.factor;
            float min = Math.min(actualMax, kind);
            float diff = LogMessage.interpolate(kind, min, position, min);
            int value = (int) diff;
            if (value >= 0) {
                sticker.onDepthChanged(value);
            }
            return true;
        }
        return false;
    }

    /**
     * Stops at the first overlap; RectF.intersects ignores rectangles that only share an edge.
     */
    public final boolean intersects(List<Sticker> intersection, Sticker sticker) {
        if (ObjectUtils.isEmpty(intersection)) {
            return false;
        }
        computeBounds(sticker, bounds);
        for (Sticker other : intersection) {
            computeBounds(other, tempBounds);

            if (bounds.intersects(tempBounds.left, tempBounds.top, tempBounds.right, tempBounds.bottom)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when slotStates has no entry for the type, or when its index is past the end of
     * that list.
     */
    public BaseAnimation getCurrent(AnimationType type) {
        ValueSetChain current = slotStates.values.get(type);
        ArrayList<BaseAnimation> animations = getAnimations(type);
        if (current != null && animations.size() > current.index) {
            return animations.get(current.index);
        }
        return null;
    }

    public void clearExit() {
        exitAnimations.clear();
        alphaSlots.setExit(null);
        spinSlots.setExit(null);
    }

    public final void addExitByType(Type type, BaseAnimation animation) {
        if (type == AlphaAnimation.class) {
            alphaSlots.setExit((AlphaAnimation) animation);
        } else if (type == SpinAnimation.class) {
            spinSlots.setExit((SpinAnimation) animation);
        }
    }

    /**
     * Same replacement as addEnterAnimation, without the null report.
     */
    public void addExitAnimation(BaseAnimation animation) {
        Iterator<BaseAnimation> iterator = exitAnimations.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getClass() == animation.getClass()) {
                iterator.remove();
            }
        }
        exitAnimations.add(animation);
        addExitByType(animation.getClass(), animation);
    }

    /**
     * Params are copied, so editing the spec leaves the live animations unchanged.
     */
    public AnimationSpec toSpec() {
        AnimationSpec spec = new AnimationSpec();
        spec.enterAnimations = new ArrayList<>();
        ArrayList<BaseAnimation> copy1 = new ArrayList<>(enterAnimations);
        for (BaseAnimation animation : copy1) {
            spec.enterAnimations.add(new AnimationParams(animation.params));
        }

        spec.exitAnimations = new ArrayList<>();
        copy1 = new ArrayList<>(exitAnimations);
        for (BaseAnimation animation : copy1) {
            spec.exitAnimations.add(new AnimationParams(animation.params));
        }
        return spec;
    }

    /**
     * Never below 800, and only exit durations count; exits of 500 and 1200 give 1200.
     */
    public long getMaxDuration() {
        long res = 800;
        for (BaseAnimation animation: exitAnimations) {
            if (animation.params.duration > res) {
                res = animation.params.duration;
            }
        }
        return res;
    }
}
