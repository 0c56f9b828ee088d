package com.velvavo.videoeditor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.velvavo.transcoder.App;

import app.editor.OverlayLabel;
import app.editor.StorageUtils;
import app.editor.overlay.EditorUtils;

/**
 * A custom view used to display floating views over the main content.
 * Clicking it removes every child that is not marked as sticky.
 */
public class OverlayParentView extends FrameLayout implements View.OnClickListener {
    /**
     * Returned by addFloatingView so the caller can refer to the bubble it added.
     */
    public interface OverlayHandle {
    }

    public OverlayParentView(Context context) {
        super(context);
    }

    public OverlayParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a floating view placed just above the given anchor.
     *
     * @param anchor anchor to attach a floating view to
     * @return an overlay handle for the given floating view;
     */
    public OverlayHandle addFloatingView(View anchor) {
        int floatingViewColor = EditorUtils.resolveThemeAttr(anchor.getContext(), R.attr.themeElementColor);
        int viewSize = StorageUtils.dpToPx(getContext(), 52.0F);

        TextView floatingView = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.floating_view, this, false);

        ViewCompat.setBackgroundTintList(floatingView, ColorStateList.valueOf(ContextCompat.getColor(App.appContext, floatingViewColor)));

        LayoutParams lp = new LayoutParams(viewSize, viewSize);
        lp.gravity = Gravity.LEFT;
        // The bubble's bottom edge lands at the anchor's vertical location. For example, anchor y
        // 800 with a size of 156 px gives a top margin of 644.
        lp.topMargin = EditorUtils.getLocationInRoot(anchor)[1] - viewSize;

        floatingView.setLayoutParams(lp);
        super.addView(floatingView);
        setOnClickListener(this);

        float shorter = viewSize;
        // The pivot is at the bottom centre, so the overshoot scale-in grows out from the anchor.
        floatingView.setPivotX(shorter / 2);
        floatingView.setPivotY(shorter);
        floatingView.setScaleX(0);
        floatingView.setScaleY(0);
        floatingView.animate()
                .scaleX(1).scaleY(1)
                .setInterpolator(new OvershootInterpolator())
                .start();

        return new OverlayLabel(this, floatingView, viewSize);
    }

    /**
     * Stops handling clicks if only sticky views are left
     */
    public final void updateClickable() {
        boolean canClose = false;
        // A single non-sticky child is enough to keep tap-to-close enabled.
        for (int i = 0; i < getChildCount(); i++) {
            if (!isSticky(getChildAt(i))) {
                canClose = true;
                break;
            }
        }
        if (!canClose) {
            setOnClickListener(null);
            setClickable(false);
        }
    }

    /**
     * Adds a panel, optionally sliding it in from below once it has been measured
     */
    public void addAnimatedView(View panel,
                                boolean animate) {
        super.addView(panel);
        setOnClickListener(this);
        if (animate) {
            panel.setVisibility(INVISIBLE);
            panel.post(new Runnable() {
                @Override
                public void run() {
                    // Until the panel is measured it stays invisible and the check is reposted.
                    // Reposting stops once the panel is detached.
                    if (panel.getMeasuredHeight() == 0) {
                        if (panel.getParent() != null) {
                            panel.post(this);
                        }
                    } else {
                        panel.setVisibility(VISIBLE);
                        // The panel starts one full height below its final place and slides up in
                        // 200 ms.
                        panel.setTranslationY(panel.getMeasuredHeight());
                        panel.animate()
                                .translationY(0)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .setDuration(200)
                                .start();
                    }
                }
            });
        }
        // Adding a sticky panel turns click handling off.
        if (isSticky(panel)) {
            setOnClickListener(null);
            setClickable(false);
        }
    }

    /**
     * Any added child, sticky or not, turns tap-to-close back on.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        setOnClickListener(this);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        setOnClickListener(this);
    }

    /**
     * Adds a backdrop to indicate a progress to user
     */
    public View addBackdrop() {
        FrameLayout backdrop = new FrameLayout(getContext());
        backdrop.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backdrop.setBackgroundResource(R.color.black_transparent_2);
        backdrop.addView(EditorUtils.createProgressBar(getContext()));
        super.addView(backdrop);
        setOnClickListener(this);
        return backdrop;
    }

    /**
     * Tells whether a given view that is not supposed to be removed manually by user
     *
     * @param view to be checked
     * @return {@code true} if the given view that is not supposed to be removed manually by user
     */
    public final boolean isSticky(View view) {
        // Only views tagged with the exact string "don_t_close" are sticky. Untagged views are
        // not.
        return "don_t_close".equals(view.getTag());
    }

    @Override
    public void onClick(View v) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (!isSticky(getChildAt(i))) {
                removeView(getChildAt(i));
            }
        }
        updateClickable();
    }

    @Override
    public void onViewRemoved(View child) {
        // Every removal, including ones made outside onClick, re-evaluates whether taps can still
        // close anything.
        super.onViewRemoved(child);
        updateClickable();
    }
}
