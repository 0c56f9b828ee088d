/*
 * Draws one line of text centered in the view and replays an intro animation on it in a loop,
 * chosen by the type attribute read from XML. The first layout posts playAnimation, which builds a
 * ValueAnimator whose update listener writes into shared state (the matrix, the paint alpha or
 * progress) and requests a redraw, and onDraw then applies that state. When the animator ends it
 * posts playAnimation again after two seconds, so the animation keeps repeating. Reverse mode
 * plays the animator backward, and once it has stopped onDraw shows the plain text with no
 * transform.
 */
package com.solsavex.addtext.video.txtanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velvavo.videoeditor.R;
import app.editor.overlay.EditorUtils;
import app.ui.animation.AnimationDrawer;
import app.ui.animation.AnimationParams;
import app.ui.animation.FlipAnimation;
import app.ui.animation.ShimmerAnimation;

public class TextAnimView extends View
{
	public final String type;
	public final Paint paint;
	public String text = "Text";
	public ValueAnimator animator;
	public AnimationDrawer effect;
	/**
	 * One Runnable reused for the first post from onLayout and for every delayed retry or replay.
	 */
	public Runnable animRunnable = this::playAnimation;
	/**
	 * Concatenated onto the canvas in onDraw; each movement case overwrites it every frame with
	 * setScale, setTranslate or setRotate, which reset it, so only one kind of transform is active
	 * at a time.
	 */
	public Matrix matrix = new Matrix();
	/**
	 * View-sized rectangle kept by onSizeChanged; rotate uses it for its pivot and the effect
	 * draws into it.
	 */
	public RectF bounds = new RectF();
	/**
	 * Fraction from 0 to 1 passed to the effect in onDraw; only the wipe and reveal cases update
	 * it.
	 */
	public float progress;
	public boolean reverseMode;
	/**
	 * Makes onLayout start the animation loop once, not on every relayout.
	 */
	public boolean laidOut;
	public boolean visible = true;
	
	public TextAnimView(Context ctx) {
		this(ctx, null);
	}
	
	public TextAnimView(Context ctx, AttributeSet attrs) {
		this(ctx, attrs, -1);
	}
	
	public TextAnimView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		int themeColor = EditorUtils.getThemeColor(ctx, R.attr.themeElementColor);
		
		
		TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.TextAnimView);
		// type is read once and drives the switch in playAnimation, where a missing attribute
		// takes the default branch.
		type = a.getString(R.styleable.TextAnimView_type);
		a.recycle();
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(themeColor);
		paint.setTextSize(EditorUtils.dpToPx(18));
		paint.setTextAlign(Paint.Align.CENTER);
	}
	
	public final void playAnimation() {
		// A running animator is left alone, so a repeated post of animRunnable cannot restart it
		// mid-play.
		if(animator != null && animator.isRunning())
			return;
		
		// Without a size a retry is scheduled and the animation is still set up
		if(getWidth() == 0 || getHeight() == 0)
			postDelayed(animRunnable, 500);
		else if(!visible) {
			// A hidden view does not animate; it checks again every two seconds until
			// onVisibilityChanged sets visible back to true.
			postDelayed(animRunnable, 2000);
			return;
		}
		if(animator != null) {
			// Drops the finished animator's callbacks before a new animator replaces it, so it
			// keeps no listeners into this view.
			animator.removeAllListeners();
			animator.removeAllUpdateListeners();
		}
		
		// Defaults for any case that does not set its own: a 2000 ms start delay and an 1800 ms
		// duration, which reveal keeps as its duration.
		long delay = 2000;
		long dur = 1800;
		
		switch(type == null ? "" : type) {
			case "zoom_in" -> {
				delay = 600;
				// Scale grows from 0 to 1 around the view center, so the text expands from a point
				// to full size.
				ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator anim) {
						float scale = (float) anim.getAnimatedValue();
						matrix.setScale(scale, scale, TextAnimView.this.getWidth() / 2f,
										getHeight() / 2f);
						postInvalidateOnAnimation();
					}
				});
				this.animator = animator;
				dur = 1200;
			}
			case "zoom_out" -> {
				delay = 900;
				// Starts at three times normal size and shrinks to normal.
				ValueAnimator animator = ValueAnimator.ofFloat(3f, 1f);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator anim) {
						float scale = (float) anim.getAnimatedValue();
						matrix.setScale(scale, scale, TextAnimView.this.getWidth() / 2f,
										getHeight() / 2f);
						postInvalidateOnAnimation();
					}
				});
				this.animator = animator;
				dur = 1200;
			}
			case "from_left" -> {
				// Slides 40 pixels into place; the values are integers, so the text moves in
				// whole-pixel steps.
				ValueAnimator animator = ValueAnimator.ofInt(-40, 0);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator anim) {
						float scale = (int) anim.getAnimatedValue();
						matrix.setTranslate(scale, 0);
						postInvalidateOnAnimation();
					}
				});
				this.animator = animator;
				delay = 1200;
				dur = 1200;
			}
			case "from_right" -> {
				delay = 1500;
				ValueAnimator animator = ValueAnimator.ofInt(40, 0);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator anim) {
						float scale = (int) anim.getAnimatedValue();
						matrix.setTranslate(scale, 0);
						postInvalidateOnAnimation();
					}
				});
				this.animator = animator;
				dur = 1200;
			}
			case "from_top" -> {
				ValueAnimator animator = ValueAnimator.ofInt(-40, 0);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator anim) {
						float scale = (int) anim.getAnimatedValue();
						matrix.setTranslate(0, scale);
						postInvalidateOnAnimation();
					}
				});
				this.animator = animator;
				dur = 1200;
			}
			case "from_bottom" -> {
				ValueAnimator animator = ValueAnimator.ofInt(40, 0);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator anim) {
						float scale = (int) anim.getAnimatedValue();
						matrix.setTranslate(0, scale);
						postInvalidateOnAnimation();
					}
				});
				this.animator = animator;
				delay = 1800;
				dur = 1200;
			}
			case "rotate" -> {
				// Rotates from 75 degrees back to 0 around the center of bounds.
				ValueAnimator animator = ValueAnimator.ofInt(75, 0);
				animator.addUpdateListener(anim ->
				{
					float scale = (int) anim.getAnimatedValue();
					matrix.setRotate(scale, bounds.width() / 2, bounds.height() / 2);
					postInvalidateOnAnimation();
				});
				this.animator = animator;
				delay = 0;
				dur = 1200;
			}
			case "wipe" -> {
				// Overwrites text on every run, so a value given through setText does not stay for
				// this type.
				text = "wipe";
				effect = new ShimmerAnimation(new AnimationParams(6, 0f));
				ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator anim) {
						progress = (float) anim.getAnimatedValue();
						postInvalidateOnAnimation();
					}
				});
				this.animator = animator;
				delay = 0;
				dur = 1200;
			}
			case "reveal" -> {
				text = "wipe";
				effect = new FlipAnimation(new AnimationParams(7, 20f));
				ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator anim) {
						progress = (float) anim.getAnimatedValue();
						postInvalidateOnAnimation();
					}
				});
				this.animator = animator;
				delay = 0;
			}
			case "alpha" -> {
				delay = 400;
				// Fades the shared paint from alpha 0 to 255; the paint keeps its last alpha after
				// the animator ends.
				ValueAnimator animator = ValueAnimator.ofInt(0, 255);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator anim) {
						int alpha = (int) anim.getAnimatedValue();
						paint.setAlpha(alpha);
						postInvalidateOnAnimation();
					}
				});
				this.animator = animator;
				dur = 1200;
			}
			// An unknown or missing type leaves animator null, so nothing plays and no replay is
			// scheduled.
			default -> {
				delay = 0;
				dur = 1200;
			}
		}
		if(this.animator != null) {
			this.animator.setStartDelay(delay);
			this.animator.setDuration(dur);
			
			this.animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Clears this animator's callbacks and posts the next run after two seconds,
					// which is what makes the animation loop; a cancel from setReverseMode also
					// ends here, so the loop continues.
					TextAnimView.this.animator.removeAllUpdateListeners();
					TextAnimView.this.animator.removeListener(this);
					
					TextAnimView.this.postDelayed(animRunnable, 2000);
					invalidate();
				}
			});
			// reverse plays the values from end to start, so zoom_in shrinks from 1 to 0 and
			// from_left slides from 0 out to -40.
			if(reverseMode)
				this.animator.reverse();
			else
				this.animator.start();
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		
		if(w == 0 || h == 0)
			return;
		
		float x = w / 2;
		float y = h / 2;
		
		// Baseline that centers the glyphs vertically: ascent is negative, so with ascent -17,
		// descent 4 and y 50 the baseline is (int) 56.5 = 56.
		float textY = (int) (y - (paint.descent() + paint.ascent()) / 2);
		
		// After a reversed run stops, the text is drawn at full alpha and without the matrix, so
		// the reversed end pose does not stay on screen.
		if(reverseMode && animator != null && !animator.isRunning()) {
			paint.setAlpha(255);
			canvas.drawText(text, x, textY, paint);
			return;
		}
		
		canvas.save();
		canvas.concat(matrix);
		
		canvas.drawText(text, x, textY, paint);
		if(effect != null)
			effect.drawBounds(canvas, bounds, progress);
		
		canvas.restore();
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// isInEditMode keeps the loop from starting in a layout preview.
		if(!laidOut && !isInEditMode()) {
			laidOut = true;
			post(animRunnable);
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		bounds.set(0, 0, w, h);
	}
	
	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		
		// Only the flag changes; playAnimation checks it on its next scheduled run.
		visible = visibility == VISIBLE;
	}
	
	public void setReverseMode(boolean enabled) {
		reverseMode = enabled;
		// A running animator is cancelled so that the next run plays in the new direction.
		if(animator != null && animator.isRunning())
			animator.cancel();
	}
	
	public void setText(String text) {
		this.text = text;
	}
}
