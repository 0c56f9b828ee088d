/*
 * Stacks SettingsSeekBar children vertically and aligns their seek bars at one shared horizontal
 * position. Measuring runs in passes. Children first measure normally, then every visible one is
 * given the widest visible width. If any visible child still reports compactMode after that, all
 * of them switch to forced compact mode and measure again. Layout then computes one x offset from
 * those widths, pushes it into each SettingsSeekBar child, and only then lets LinearLayout place
 * the children.
 */
package com.solsavex.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SettingsSeekBarContainer extends LinearLayout {

    public SettingsSeekBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
    }

    /**
     * Returns the index of the visible SettingsSeekBar with the widest title, or -1 when there is
     * none or every width is zero. The strict comparison means a tie keeps the earlier child. As a
     * side effect it caches each positive title width on its child.
     */
    private int getChildIndexWithMaxTitleWidth() {
        int childIndex = -1;
        int maxTitleWidth = 0;

        final int N = getChildCount();

        for(int i = 0; i < N; i++) {
            View child = getChildAt(i);

            if(child instanceof SettingsSeekBar && child.getVisibility() == View.VISIBLE) {
                SettingsSeekBar ssb = (SettingsSeekBar) child;

                int childMeasureTitleWidth = ssb.getTitleTextView().getMeasuredWidth();

                // Remember the last positive measurement, fall back to it when the title is not measured
                if(childMeasureTitleWidth > 0) {
                    ssb.setActualMeasuredTitleWidth(childMeasureTitleWidth);
                }
                else {
                    childMeasureTitleWidth = ssb.getActualMeasuredTitleWidth();
                }

                if(childMeasureTitleWidth > maxTitleWidth) {
                    maxTitleWidth = childMeasureTitleWidth;
                    childIndex = i;
                }
            }
        }

        return childIndex;
    }

    /**
     * Returns the first visible SettingsSeekBar in child order, or null if none is visible.
     * Compact layout uses it as the reference width.
     */
    private SettingsSeekBar getFirstVisibleSettingsSeekBar() {
        final int N = getChildCount();
        View child;

        for(int i = 0; i < N; i++) {
            child = getChildAt(i);

            if(child instanceof SettingsSeekBar && child.getVisibility() == View.VISIBLE) {
                return (SettingsSeekBar)child;
            }
        }

        return null;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Normal mode centres the widest-title child and starts the seek bars just after that
        // title. Example: container width 600, child width 400 and title width 120 give x 200,
        // seekBarX 100, and every seek bar at 220.
        if(!hasExpandedSeekBar()) {
            int childIndexWithMaxTitleWidth = getChildIndexWithMaxTitleWidth();
            if(childIndexWithMaxTitleWidth > -1) {
                final SettingsSeekBar childWithMaxTitleWidth = (SettingsSeekBar)getChildAt(childIndexWithMaxTitleWidth);

                int childMaxTitleWidth = childWithMaxTitleWidth.getTitleTextView().getMeasuredWidth();
                if(childMaxTitleWidth <= 0) childMaxTitleWidth = childWithMaxTitleWidth.getActualMeasuredTitleWidth();

                int x = getMeasuredWidth() - childWithMaxTitleWidth.getActualMeasuredWidth();
                int seekBarX = x / 2;

                setChildrenSeekBarX(seekBarX + childMaxTitleWidth);

            }
        }
        else {
            // Compact mode has no title column, so the seek bar is only centred: with widths 600
            // and 400 it starts at 100.
            SettingsSeekBar expandedChild = getFirstVisibleSettingsSeekBar();
            if(expandedChild != null) {
                int x = getMeasuredWidth() - expandedChild.getActualMeasuredWidth();

                setChildrenSeekBarX(x / 2);
            }
        }

        // Runs last so that children already hold their new seek bar position when LinearLayout
        // places them.
        super.onLayout(changed, l, t, r, b);
    }

    /**
     *
     * @param x
     *            Horizontal position of the SeekBar from container left border.
     */
    private void setChildrenSeekBarX(int x) {
        final int N = getChildCount();
        View child;

        for(int i = 0; i < N; i++) {
            child = getChildAt(i);
            if(child instanceof SettingsSeekBar) ((SettingsSeekBar)child).setSeekBarX(x);
        }
    }

    private void setChildrenForceCompactMode(boolean b) {
        final int N = getChildCount();
        View child;

        for(int i = 0; i < N; i++) {
            child = getChildAt(i);
            if(child instanceof SettingsSeekBar) ((SettingsSeekBar)child).setForceCompactMode(b);
        }
    }

    /**
     * True when any visible SettingsSeekBar has its compactMode field set. Gone or invisible
     * children never count.
     */
    public final boolean hasExpandedSeekBar() {
        final int N = getChildCount();
        View child;

        for(int i = 0; i < N; i++) {
            child = getChildAt(i);

            if(child instanceof SettingsSeekBar && child.getVisibility() == View.VISIBLE
                    && ((SettingsSeekBar)child).compactMode) {
                return true;
            }
        }

        return false;
    }

    /**
     * Read only in onMeasure. Setting it does not request a layout, so the change takes effect on
     * the next measure pass.
     */
    public boolean forceCompactMode = false;
    public void setForceCompactMode(boolean b) {
        this.forceCompactMode = b;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MeasureSpec.toString(widthMeasureSpec);
        MeasureSpec.toString(heightMeasureSpec);

        if (!forceCompactMode) {
            // Clears forced compact mode first so that each child reports its normal width rather
            // than one left over from an earlier compact pass.
            setChildrenForceCompactMode(false);
            measureChildren(widthMeasureSpec, heightMeasureSpec);

            final int N = getChildCount();
            int maxWidth = 0;

            for(int i = 0; i < N; i++) {
                View child = getChildAt(i);

                if(child instanceof SettingsSeekBar && child.getVisibility() == View.VISIBLE) {
                    SettingsSeekBar ssb = (SettingsSeekBar) child;
                    if (ssb.getActualMeasuredWidth() > maxWidth)
                        maxWidth = ssb.getActualMeasuredWidth();
                }
            }

            // Passes the largest actual width to every visible child through setForceWidth, so
            // widths 300 and 400 both become 400. The measureChildren call that follows measures
            // them with it.
            for(int i = 0; i < N; i++) {
                View child = getChildAt(i);
                if(child instanceof SettingsSeekBar && child.getVisibility() == View.VISIBLE)
                    ((SettingsSeekBar)child).setForceWidth(maxWidth);
            }

            measureChildren(widthMeasureSpec, heightMeasureSpec);

            if(hasExpandedSeekBar() || forceCompactMode) {
                // If any child is still in compactMode, all children switch to forced compact
                // together and measure a third time, so the group stays uniform.
                setChildrenForceCompactMode(true);
                measureChildren(widthMeasureSpec, heightMeasureSpec);
            }
        }else {
            setChildrenForceCompactMode(true);
            measureChildren(widthMeasureSpec, heightMeasureSpec);
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Without an exact width, the container takes the width of its widest visible child of any
        // type, capped at the spec size under AT_MOST.
        if(widthMode != MeasureSpec.EXACTLY) {
            final int N = getChildCount();
            int maxWidth = 0;

            for(int i = 0; i < N; i++) {
                View child = getChildAt(i);
                if(child.getVisibility() == VISIBLE) {
                    int childWidth = child.getMeasuredWidth();

                    if(childWidth > maxWidth)
                        maxWidth = childWidth;
                }
            }

            widthSize = widthMode == MeasureSpec.AT_MOST ? Math.min(maxWidth, widthSize) : maxWidth;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Height is the sum of the visible children's heights, so 80 plus 120 gives 200, again
        // capped under AT_MOST.
        if(heightMode != MeasureSpec.EXACTLY) {
            int sumHeight = 0;
            final int N = getChildCount();

            for(int i = 0; i < N; i++) {
                View child = getChildAt(i);
                if(child.getVisibility() == VISIBLE) sumHeight += child.getMeasuredHeight();
            }

            heightSize = heightMode == MeasureSpec.AT_MOST ? Math.min(sumHeight, heightSize) : sumHeight;
        }

        setMeasuredDimension(widthSize, heightSize);
    }
}
