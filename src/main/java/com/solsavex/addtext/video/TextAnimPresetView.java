package com.solsavex.addtext.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velvavo.videoeditor.R;
import app.editor.overlay.EditorUtils;
import app.editor.panels.FilterRegistry;
import app.ui.animation.AnimationDrawer;
import app.ui.animation.AnimationParams;
import app.ui.animation.BaseAnimation;
import app.ui.animation.FlipAnimation;
import app.ui.animation.ShimmerAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom View that applies a set of animations to a single line of text.
 * It uses Matrix manipulations and AnimatorSet to perform text animations
 * like sliding, fading, zooming and rotating, plus overlay effects.
 */
public class TextAnimPresetView extends View {

    // Paint object for drawing the text with its properties (color, style, etc.).
    public final Paint textPaint;
    // Whether the animations run backwards.
    public boolean reverseMode;
    public String text = "Text";
    // AnimatorSet to control and run multiple animations in parallel.
    public AnimatorSet animatorSet;
    // Array of animations to be applied to the text.
    public BaseAnimation[] animations;
    // List to store transformation matrices for different animations.
    public List<Matrix> matrices = new ArrayList<>();
    // Bounding box for the text, used for centering and scaling calculations.
    public RectF textBounds = new RectF();

    // A secondary drawer for overlay effects like Shimmer and Flip.
    public AnimationDrawer overlayEffect;
    // Current progress of the active animation.
    public float progress;

    // Rotation angle for the Rotate animation.
    public float rotation;

    // General-purpose bounding box for the view's size.
    public RectF viewBounds = new RectF();

    // Flag to check if the view is currently visible.
    public boolean visible = true;
    /**
     * Ensures animations are started automatically only after the first layout.
     */
    public boolean laidOut;

    public TextAnimPresetView(Context context) {
        this(context, null);
    }

    public TextAnimPresetView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TextAnimPresetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Get the theme color for the text.
        int elementColor = EditorUtils.getThemeColor(context, R.attr.themeElementColor);

        // Initialize the text paint.
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(elementColor);
        textPaint.setLetterSpacing(0.05f);
        textPaint.setTextSize(EditorUtils.dpToPx(18.0F));
        textPaint.setTextAlign(Paint.Align.CENTER);

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Builds and starts the AnimatorSet based on the configured animations.
     * This method combines all specified animations and plays them together.
     */
    public final void startAnimations() {
        // With no animations set, the text is drawn static.
        if (animations == null) {
            return;
        }
        // Cancel and remove any existing animations to avoid conflicts.
        if (animatorSet != null) {
            // Listeners are removed before cancel so that the old set's end callback does not post
            // a restart. Any RestartAnimationTask already posted then finds its listener missing
            // from the new set and stops.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        // One matrix is added per animation, in the same order as animations. Types that do not
        // use theirs leave it as identity.
        matrices.clear();

        animatorSet = new AnimatorSet();
        List<Animator> all = new ArrayList<>();

        for (BaseAnimation a : animations) {
            final AnimationParams params = a.params;

            // Create a ValueAnimator from 0 to 1, or from 1 to 0 in reverse mode.
            ValueAnimator animator;
            // Reverse mode runs each value from 1 to 0, so every effect plays from its end state
            // back to its start state.
            if (reverseMode)
                animator = ValueAnimator.ofFloat(1, 0);
            else
                animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(params.duration);
            // If interpolationId is beyond the registry, the animator keeps ValueAnimator's
            // default interpolator.
            if (params.interpolationId < FilterRegistry.registry.size())
                animator.setInterpolator(FilterRegistry.registry.get(params.interpolationId));

            // Each animation affects a separate matrix.
            Matrix matrix = new Matrix();
            matrices.add(matrix);

            // Set up the specific transformation for each animation type.
            switch (params.type) {
                // Alpha rises from factor to 255. Example: factor 55 at value 0.5 gives 55 + 200 ×
                // 0.5 = 155.
                case 0 -> animator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    float min = params.factor;
                    int alpha = (int) (min + (255 - min) * value);
                    textPaint.setAlpha(alpha);
                    postInvalidateOnAnimation();
                });
                // Slides from -width × factor, truncated to whole pixels, to 0. Example: width 200
                // and factor 0.5 start at -100.
                case 1 -> animator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    float factor = params.factor;
                    float startTransX = (int) (textBounds.width() * factor);
                    float translateX = startTransX * value - startTransX;
                    matrix.setTranslate(translateX, 0);
                    postInvalidateOnAnimation();
                });
                // Mirror of type 1: starts at +width × factor and ends at 0.
                case 3 -> animator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    float factor = params.factor;
                    float startTransX = (int) (textBounds.width() * factor);
                    float translateX = startTransX - value * startTransX;
                    matrix.setTranslate(translateX, 0);
                    postInvalidateOnAnimation();
                });
                // Vertical: starts height × factor below and ends at 0.
                case 4 -> animator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    float factor = params.factor;
                    float startTransX = (int) (textBounds.height() * factor);
                    float translateX = startTransX - value * startTransX;
                    matrix.setTranslate(0, translateX);
                    postInvalidateOnAnimation();
                });
                // Vertical: starts height × factor above and ends at 0.
                case 5 -> animator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    float factor = params.factor;
                    float startTransX = (int) (textBounds.height() * factor);
                    float translateX = startTransX * value - startTransX;
                    matrix.setTranslate(0, translateX);
                    postInvalidateOnAnimation();
                });
                // Scales from factor to 1 about the view center. Example: factor 2 at value 0.25
                // gives 1.75.
                case 2 -> animator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    float factor = params.factor;
                    float scale = factor - (factor - 1) * value;
                    matrix.setScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
                    postInvalidateOnAnimation();
                });
                // Only one overlay drawer is kept. A later shimmer or flip replaces an earlier
                // one, and both write the same progress field.
                case 6 -> {
                    overlayEffect = new ShimmerAnimation(params);
                    animator.addUpdateListener(animation -> {
                        progress = (float) animation.getAnimatedValue();
                        postInvalidateOnAnimation();
                    });
                }
                case 7 -> {
                    overlayEffect = new FlipAnimation(params);
                    animator.addUpdateListener(animation -> {
                        progress = (float) animation.getAnimatedValue();
                        postInvalidateOnAnimation();
                    });
                }
                // Rotation eases from factor degrees to 0.
                case 8 -> animator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    float factor = params.factor;
                    rotation = factor - factor * value;
                    postInvalidateOnAnimation();
                });
            }
            // Types with no case still run an animator, which counts toward the length of the set.
            all.add(animator);
        }
        // Listener to restart the animation after a short delay.
        animatorSet.addListener(new AnimationEndListener(this));
        // The set ends when its longest animator ends, and only then does the end listener
        // schedule a restart.
        animatorSet.playTogether(all); // Play all animations at the same time.
        animatorSet.start();
    }

    /**
     * Measures and lays out the text bounds based on the view's width and height.
     */
    public final void layoutText(int vw, int vh) {
        float textWidth = textPaint.measureText(text);

        // Calculate the full height of the text, including ascent and descent.
        float descent = textPaint.descent();
        float ascent = textPaint.ascent();
        // ascent is negative, so this is the full line height plus 2 px. Example: ascent -40 and
        // descent 10 give 52.
        float textHeight = descent + Math.abs(ascent) + 2;

        // Centered in the view. Slide distances and the overlay effect read these bounds.
        textBounds.set((vw - textWidth) / 2, (vh - textHeight) / 2, (vw + textWidth) / 2, (vh + textHeight) / 2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int vw = getWidth();
        int vh = getHeight();
        if (vw == 0 || vh == 0) return;

        // Calculate the vertical position to center the text on the baseline.
        int textX = vw / 2;
        float textY = vh / 2;
        float descent = textPaint.descent();
        float ascent = textPaint.ascent();
        // Moves the baseline so the glyphs' vertical center lands on the view center. Example: vh
        // 100, ascent -40, descent 10 gives 50 + 15 = 65.
        float centerY = textY - (descent + ascent) / 2;
        int textY1 = (int) centerY;

        // Once a reverse run has finished, the text is drawn fully opaque and untransformed until
        // the next restart, instead of in its value-0 state.
        if (reverseMode && animatorSet != null && !animatorSet.isRunning()) {
            textPaint.setAlpha(255);
            canvas.drawText(text, textX, textY1, textPaint);
            return;
        }

        canvas.save();
        // After these concats, text coordinates pass through matrices[0] first, then the rest in
        // list order.
        for (int i = matrices.size() - 1; i >= 0; i--) {
            Matrix mat = matrices.get(i);
            canvas.concat(mat);
        }
        // Concatenated last, so the rotation about the view center applies to the text before any
        // matrix.
        canvas.rotate(rotation, viewBounds.width() / 2, viewBounds.height() / 2);
        canvas.drawText(text, textX, textY1, textPaint);
        if (overlayEffect != null)
            overlayEffect.drawBounds(canvas, textBounds, progress);
        canvas.restore();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only on the first layout and is posted so it starts after layout completes. It is
        // skipped in the layout editor preview.
        if (!laidOut && !isInEditMode()) {
            laidOut = true;
            post(this::startAnimations);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewBounds.set(0, 0, w, h);
        // Animators read textBounds on every frame, so running slides follow the new size.
        layoutText(w, h);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The restart task reads this flag. While it is false the task keeps polling every 1.8 s
        // instead of restarting.
        visible = visibility == VISIBLE;
    }

    public void setAnimations(BaseAnimation[] animations) {
        this.animations = animations;
        // Clears state left by the previous set so that old fades, overlays or rotation do not
        // carry over.
        textPaint.setAlpha(255);
        overlayEffect = null;
        rotation = 0;
        // Ensure that animations are only set if the view has valid dimensions.
        if (getWidth() <= 0 || getHeight() <= 0 || this.animations == null) {
            // With no animations, the running set is stopped so the text is drawn static.
            if (this.animations == null && animatorSet != null) {
                animatorSet.removeAllListeners();
                animatorSet.cancel();
                matrices.clear();
            }
            return;
        }

        // Cancel and clear previous animations to prevent overlapping.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }

        matrices.clear();
        // Builds the set exactly as startAnimations does, so both must change together.
        animatorSet = new AnimatorSet();
        List<Animator> all = new ArrayList<>();

        for (BaseAnimation a : animations) {
            final AnimationParams params = a.params;
            // Use different ValueAnimators based on the reverse mode state.
            ValueAnimator animator;
            if (reverseMode)
                animator = ValueAnimator.ofFloat(1, 0);
            else
                animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(params.duration);
            if (params.interpolationId < FilterRegistry.registry.size())
                animator.setInterpolator(FilterRegistry.registry.get(params.interpolationId));

            Matrix matrix = new Matrix();
            matrices.add(matrix);

            switch (params.type) {
                case 0 -> animator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    float min = params.factor;
                    int alpha = (int) (min + (255 - min) * value);
                    textPaint.setAlpha(alpha);
                    postInvalidateOnAnimation();
                });
                case 1 -> animator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    float factor = params.factor;
                    float startTransX = (int) (textBounds.width() * factor);
                    float translateX = startTransX * value - startTransX;
                    matrix.setTranslate(translateX, 0);
                    postInvalidateOnAnimation();
                });
                case 3 -> animator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    float factor = params.factor;
                    float startTransX = (int) (textBounds.width() * factor);
                    float translateX = startTransX - value * startTransX;
                    matrix.setTranslate(translateX, 0);
                    postInvalidateOnAnimation();
                });
                case 4 -> animator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    float factor = params.factor;
                    float startTransX = (int) (textBounds.height() * factor);
                    float translateX = startTransX - value * startTransX;
                    matrix.setTranslate(0, translateX);
                    postInvalidateOnAnimation();
                });
                case 5 -> animator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    float factor = params.factor;
                    float startTransX = (int) (textBounds.height() * factor);
                    float translateX = startTransX * value - startTransX;
                    matrix.setTranslate(0, translateX);
                    postInvalidateOnAnimation();
                });
                case 2 -> animator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    float factor = params.factor;
                    float scale = factor - (factor - 1) * value;
                    matrix.setScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
                    postInvalidateOnAnimation();
                });
                case 6 -> {
                    overlayEffect = new ShimmerAnimation(params);
                    animator.addUpdateListener(animation -> {
                        progress = (float) animation.getAnimatedValue();
                        postInvalidateOnAnimation();
                    });
                }
                case 7 -> {
                    overlayEffect = new FlipAnimation(params);
                    animator.addUpdateListener(animation -> {
                        progress = (float) animation.getAnimatedValue();
                        postInvalidateOnAnimation();
                    });
                }
                case 8 -> animator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    float factor = params.factor;
                    rotation = factor - factor * value;
                    postInvalidateOnAnimation();
                });
            }
            all.add(animator);
        }
        animatorSet.addListener(new AnimationEndListener(this));
        animatorSet.playTogether(all);
        animatorSet.start();
    }

    public void setReverseMode(boolean reverse) {
        // Takes effect only when the set is next built.
        this.reverseMode = reverse;
    }

    public void setText(String text) {
        this.text = text;
        // Recomputes the bounds for the new text; running slides pick them up on their next frame.
        layoutText(getWidth(), getHeight());
    }

    /**
     * Listener class to handle the end of an animation cycle.
     * It introduces a delay before restarting the animation.
     */
    private class AnimationEndListener extends AnimatorListenerAdapter {
        /**
         * RestartAnimationTask receives this same listener as both of its fields.
         */
        private final TextAnimPresetView textView;

        public AnimationEndListener(TextAnimPresetView textView) {
            this.textView = textView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Use postDelayed to restart the animation after a 1.8-second delay.
            textView.postDelayed(new RestartAnimationTask(this, this), 1800);
            textView.invalidate(); // Redraw the view after the final animation state.
        }

        /**
         * A task to restart the main animation set.
         */
        private class RestartAnimationTask implements Runnable {
            private final AnimationEndListener endListener;
            private final Animator.AnimatorListener listener;

            public RestartAnimationTask(AnimationEndListener endListener, Animator.AnimatorListener listener) {
                this.endListener = endListener;
                this.listener = listener;
            }

            @Override
            public void run() {
                // Only restart if the listener is still part of the AnimatorSet's listeners list.
                if (endListener.textView.animatorSet.getListeners() != null
                        && endListener.textView.animatorSet.getListeners().contains(listener)) {
                    // If the view is currently visible, start the animation set.
                    if (textView.visible) {
                        textView.animatorSet.start();
                    } else {
                        // If not visible, post again to check later.
                        textView.postDelayed(this, 1800);
                    }
                }
            }
        }
    }
}
