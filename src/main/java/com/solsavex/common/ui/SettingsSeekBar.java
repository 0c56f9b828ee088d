/*
 * Lays out a title container, a seek bar and a value label in one row, or in compact mode with the
 * title above the bar and the label. onMeasure calls computeWidth, which sizes the bar as
 * widthRatio of availableWidth (the shorter screen side, from initDimensions) and switches to
 * compact mode when the row would exceed 95% of the offered width. onLayout positions everything
 * from seekBarX plus gap, with the title ending at that point. seekBarX and a one-shot forcedWidth
 * come from outside, so a parent can line several bars up. The value label is measured with a
 * fixed placeholder so its column width does not follow the text.
 */
package com.solsavex.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.editor.overlay.EditorUtils;
import com.velvavo.videoeditor.R;

/**
 * SettingsSeekBar is a wrapper for SeekBar.
 * It has the following layout:
 * [title][seekbar][progress text]
 */
public class SettingsSeekBar extends ViewGroup {
    public ViewGroup titleContainer;
    public TextView titleView;
    public SeekBar seekBar;
    public TextView valueView;

    /**
     * Lower bound on height when the height spec is not exact: 48dp in portrait and 36dp in
     * landscape.
     */
    public int minHeight;
    public int verticalPadding;
    public int seekBarWidth;
    /**
     * Last width returned by computeWidth; it includes the title only in row mode.
     */
    public int actualWidth;
    public int actualTitleWidth;
    /**
     * In row mode the title is laid out to the left of this x, so it must be at least the title's
     * width for the title to stay inside the view.
     */
    public int seekBarX;
    /**
     * One-shot width used by the next non-exact measure; onLayout resets it to 0, meaning no
     * forcing.
     */
    public int forcedWidth;
    public float widthRatio = 0.6f;
    /**
     * A quarter of the value label's measured width, recomputed in each computeWidth and added
     * before the seek bar's x.
     */
    public int gap;
    /**
     * Kept so that onMeasure can put the real text back after measuring with the placeholder.
     */
    public CharSequence valueText;
    public boolean compactMode;
    public boolean forceCompact;
    /**
     * Stays 0 when the context is not an Activity, which shrinks the bar's share to its own
     * padding.
     */
    public int availableWidth;
    public boolean multiColumn;

    public AppCompatCheckBox checkBox;
    public SettingsSeekBar.CheckboxListener checkListener;

    public SettingsSeekBar(Context ctx) {
        super(ctx);

        // With no attributes, widthRatio stays 0.6 unless initDimensions finds landscape with
        // multiColumn, which this path never sets.
        initViews(ctx);
        initDimensions(ctx);
    }

    public SettingsSeekBar(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        // The child views must exist before the attributes are read, because setTitle, setValue
        // and setMax write into them.
        initViews(ctx);

        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.SettingsSeekBar);
        String title = a.getString(R.styleable.SettingsSeekBar_settingsTitle);

        if (title != null) {
            setTitle(title);
        }

        String val = a.getString(R.styleable.SettingsSeekBar_settingsValue);

        if (val != null) {
            setValue(val);
        }

        // With neither attribute present, max and progress both default to 100, so the bar starts
        // full.
        int max = a.getInt(R.styleable.SettingsSeekBar_settingsMax, 100);
        seekBar.setMax(max);

        int progress = a.getInt(R.styleable.SettingsSeekBar_settingsProgress, 100);
        seekBar.setProgress(progress);

        multiColumn = a.getBoolean(R.styleable.SettingsSeekBar_settingsMultiColumn, false);
        // 0.7 in landscape or multi-column layouts, otherwise 0.6; an explicit width coefficient
        // attribute replaces this value.
        widthRatio = EditorUtils.isLandscape(ctx) || multiColumn ? 0.7f : 0.6f;

        if (a.hasValue(R.styleable.SettingsSeekBar_settingsWidthCoefficient)) {
            widthRatio = a.getFloat(R.styleable.SettingsSeekBar_settingsWidthCoefficient, 0.6f);
        }

        // With a checkbox, the seek bar starts disabled until it is checked. The box is inserted
        // at index 0 of the title container, ahead of the title text, with a fixed 4dp height.
        if (a.getBoolean(R.styleable.SettingsSeekBar_settingsCheckbox, false)) {
            seekBar.setEnabled(false);
            checkBox = new AppCompatCheckBox(getContext());
            checkListener = new CheckboxListener();
            checkBox.setOnCheckedChangeListener(checkListener);
            titleContainer.addView(checkBox, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, EditorUtils.dpToPixels(4)));
        }

        a.recycle();
        // initDimensions runs last, so in landscape with multiColumn it sets widthRatio to 0.7
        // even over an explicit coefficient.
        initDimensions(ctx);
    }

    /**
     * r and b are a width and a height, not edges; they are added to x and y to get the right and
     * bottom.
     */
    public static void layoutView(View view, int x, int y, int r, int b) {
        view.layout(x, y, x + r, y + b);
    }

    /**
     * Example: availableWidth 1080 at ratio 0.6 gives 648, plus 16px seek bar padding on each side
     * gives 680; an 80px value label gives gap 20; a 200px title with no padding totals 980.
     * Against an offer of 1000 that exceeds 950, so compact mode is chosen and the width drops the
     * title: 680 + 80 + 20 = 780.
     */
    public final int computeWidth(int suggestedMaximum) {
        int seekBarAreaWidth = (int) (widthRatio * availableWidth);
        seekBarWidth = seekBarAreaWidth + seekBar.getPaddingLeft() + seekBar.getPaddingRight();
        gap = valueView.getMeasuredWidth() / 4;

        int measuredWidth = seekBarWidth + titleContainer.getMeasuredWidth() + valueView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight() + gap;

        //compute layout mode
        if (!forceCompact && suggestedMaximum > 0) {
            // Only an offered width above 0 can change the mode, and forceCompact pins it to true;
            // otherwise the previous mode is kept.
            compactMode = measuredWidth > suggestedMaximum * 0.95;//a small offset
        }

        if (compactMode) {
            //compact mode is used when there's not enough space for the title
            //so the title goes above the seekbar
            if (multiColumn) {
                // In multi-column layouts the bar is sized from the offered width instead: with an
                // offer of 1000 and an 80px label it is 750 - 80 = 670.
                seekBarWidth = (int) (suggestedMaximum * 0.75) - valueView.getMeasuredWidth();
            }

            measuredWidth = seekBarWidth + valueView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight() + gap;//exclude title container
        }

        actualWidth = measuredWidth;
        return measuredWidth;
    }

    public void initDimensions(Context ctx) {
        boolean landscape = EditorUtils.isLandscape(ctx);

        if (landscape && multiColumn) {
            widthRatio = 0.7f;
        }

        // Only an Activity context gives access to the display; availableWidth is the shorter of
        // its width and height, so the bar's share is the same in either orientation.
        if (ctx instanceof Activity) {
            Activity a = (Activity) ctx;
            Display display = a.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
            Display heightDisplay = a.getWindowManager().getDefaultDisplay();
            DisplayMetrics heightMetrics = new DisplayMetrics();
            heightDisplay.getMetrics(heightMetrics);
            int height = heightMetrics.heightPixels;
            availableWidth = Math.min(width, height);
        }

        if (!landscape) {
            minHeight = EditorUtils.dpToPixels(48);
        } else {
            minHeight = EditorUtils.dpToPixels(36);
        }
        // Used in compact mode as the title's top offset, and half of it separates the title from
        // the bar.
        verticalPadding = EditorUtils.dpToPixels(8);
    }

    public void initViews(Context ctx) {
        seekBar = new AppCompatSeekBar(ctx);
        // With split track off, the track is drawn continuously under the thumb.
        seekBar.setSplitTrack(false);
        addView(seekBar, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleContainer = new LinearLayout(ctx);
        titleView = new TextView(ctx);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleContainer.addView(titleView, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(titleContainer, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        valueView = new TextView(ctx);
        addView(valueView, generateDefaultLayoutParams());
        valueView.setTextColor(Color.WHITE);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The 12dp top and bottom padding raises the seek bar's measured height, which feeds both
        // the row height and the compact layout.
        seekBar.setPadding(seekBar.getPaddingLeft(), EditorUtils.dpToPixels(12), seekBar.getPaddingRight(), EditorUtils.dpToPixels(12));
        seekBar.setDuplicateParentStateEnabled(false);

        //disable default touch handler
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches that no child takes reach this listener and are consumed here, so they
                // do not pass on to ancestors.
                return true;
            }
        });
    }

    public int getActualMeasuredTitleWidth() {
        return actualTitleWidth;
    }

    public int getActualMeasuredWidth() {
        return actualWidth;
    }

    public int getMax() {
        return seekBar.getMax();
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public int getSeekBarWidth() {
        return seekBarWidth;
    }

    public int getSeekBarX() {
        return seekBarX;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public ViewGroup getTitleViewGroup() {
        return titleContainer;
    }

    public TextView getValueTextView() {
        return valueView;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // x is where the seek bar starts; e.g. seekBarX 200 with gap 20 puts the bar at 220 and a
        // 150px title at 70 to 220, and the label starts at 220 plus seekBarWidth.
        int x = seekBarX + gap;
        if (!compactMode) {//normal layout
            layoutView(this.seekBar, x, (getMeasuredHeight() - seekBar.getMeasuredHeight()) / 2, seekBarWidth, seekBar.getMeasuredHeight());

            int w = titleContainer.getMeasuredWidth();
            int h = titleContainer.getMeasuredHeight();
            int ttx = x - w;
            int tty = (getMeasuredHeight() - titleContainer.getMeasuredHeight()) / 2;
            layoutView(titleContainer, ttx, tty, w, h);

            w = valueView.getMeasuredWidth();
            h = valueView.getMeasuredHeight();
            x = x + seekBarWidth;
            tty = (getMeasuredHeight() - valueView.getMeasuredHeight()) / 2;
            layoutView(valueView, x, tty, w, h);
        } else {
            //[    title   ]
            //[ seekbar val]

            int h = titleContainer.getMeasuredHeight();
            // The title is shifted by the seek bar's left padding so its start lines up with the
            // visible start of the track.
            layoutView(titleContainer, x + seekBar.getPaddingLeft(), verticalPadding, titleContainer.getMeasuredWidth(), h);

            // The bar's top is half a verticalPadding above the title's bottom edge, since the
            // title itself starts verticalPadding down.
            int y = h + verticalPadding / 2;
            layoutView(seekBar, x, y, seekBarWidth, seekBar.getMeasuredHeight());

            // Centers the value label vertically against the seek bar's measured height.
            h = (seekBar.getMeasuredHeight() - valueView.getMeasuredHeight()) / 2;
            layoutView(valueView, x + seekBarWidth, y + h, valueView.getMeasuredWidth(), valueView.getMeasuredHeight());
        }
        // Resetting here makes setForceWidth apply to one measure and layout pass only.
        forcedWidth = 0;//reset total width forcing (forcedWidth=0 means not forcing)
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every measure uses the same placeholder text, so the label's column width stays
        // constant; the real text is restored at the end.
        valueView.setText("+000");

        // Each child is measured against this group's own specs, before computeWidth reads their
        // measured widths.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth;
        int measuredHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // A forced width is ignored when the parent demands an exact width.
        if (forcedWidth > 0 && widthMode != MeasureSpec.EXACTLY) {
            //the real layout size is forced
            measuredWidth = forcedWidth;
        } else {
            // With an exact width, computeWidth still runs for its side effects on seekBarWidth,
            // gap and compactMode, but its result is discarded in favor of the spec size.
            if (widthMode == MeasureSpec.EXACTLY) {
                //tell the parent the desired dimensions
                computeWidth(widthSize);
                measuredWidth = widthSize;
            } else {
                measuredWidth = computeWidth(widthSize);

                // An AT_MOST spec caps the computed width; an UNSPECIFIED spec keeps it as is.
                if (widthMode == MeasureSpec.AT_MOST) {
                    measuredWidth = Math.min(measuredWidth, widthSize);
                }
            }
        }

        //respect height too
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            if (compactMode == false) {//normal mode
                // The row height does not include the value label; the compact height stacks the
                // title on the taller of the label and the bar, and both are floored at minHeight.
                measuredHeight = Math.max(minHeight, Math.max(titleContainer.getMeasuredHeight(), seekBar.getMeasuredHeight()));
            } else {
                measuredHeight = Math.max(minHeight, titleContainer.getMeasuredHeight() + Math.max(valueView.getMeasuredHeight(), seekBar.getMeasuredHeight()));
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
        valueView.setText(valueText);
    }

    public void setActualMeasuredTitleWidth(int w) {
        actualTitleWidth = w;
    }

    public void setChecked(boolean chk) {
        // checkBox exists only when the settingsCheckbox attribute was true in the XML
        // constructor.
        checkBox.setChecked(chk);
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
        // checkListener is created together with checkBox, under the same attribute condition.
        checkListener.listener = l;
    }

    public void setForceCompactMode(boolean forceCompact) {
        // Turning forcing off leaves compactMode as it is until the next computeWidth is offered a
        // width above 0.
        this.forceCompact = forceCompact;

        if (forceCompact) {
            compactMode = true;
        }
    }

    public void setForceWidth(int totalWidth) {
        forcedWidth = totalWidth;
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        seekBar.setOnSeekBarChangeListener(l);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setSeekBarX(int x) {
        seekBarX = x;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        invalidate();
        requestLayout();
    }

    public void setValue(CharSequence val) {
        valueText = val;
        // No layout is requested, since onMeasure sizes the label from the placeholder rather than
        // from this text.
        valueView.setText(valueText);
    }

    /**
     * Keeps the seek bar's enabled state tied to the checkbox, then forwards the change to any
     * listener set through setCheckedChangeListener.
     */
    public class CheckboxListener implements CompoundButton.OnCheckedChangeListener {
        public CompoundButton.OnCheckedChangeListener listener;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            seekBar.setEnabled(isChecked);

            if (listener != null) {
                listener.onCheckedChanged(buttonView, isChecked);
            }
        }
    }
}
