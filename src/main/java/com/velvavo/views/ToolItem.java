/*
 * Builds a vertical tool button from XML attributes: an optional tinted icon that takes the spare
 * height, with a text label below it. The constructor reads all attributes, adds the icon and
 * recycles the TypedArray. It then passes the stored text to setText, which creates the label
 * lazily. onMeasure can force the width to a fixed multiple of the measured height. setSelected
 * forwards selection to both children so their state-based drawables follow.
 */
package com.velvavo.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.velvavo.videoeditor.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ToolItem extends LinearLayout {
    /**
     * Width-to-height ratio; -1, or any value at or below 0, leaves measuring unchanged.
     */
    public float aspectRatio = -1;
    public ImageView icon;
    public TextView label;
    public final CharSequence text;
    public final int textSize;

    public ToolItem(Context context) {
        this(context, null);
    }

    public ToolItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index into R.styleable.ToolItem, so 0 icon, 1 text size, 2 ratio,
        // 3 tint and 4 text must match its order.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ToolItem);

        CharSequence ratio = ta.getText(2);
        if(ratio != null && ratio.length()>0) {
            // A ratio that is not a valid float is reported to Crashlytics and leaves aspectRatio
            // at -1.
            try {
                aspectRatio = Float.valueOf(ratio.toString());
            }
            catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        text = ta.getText(4);
        // Pixel size, defaulting to 12 px when the attribute is absent.
        textSize = ta.getDimensionPixelSize(1, 12);
        int icRes = ta.getResourceId(0, -1);
        final int tintRes;
        ColorStateList tint;

        setOrientation(LinearLayout.VERTICAL);

        if(icRes != -1) {
            // Zero height with weight 1 lets the icon fill whatever height the label leaves.
            final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
            params.gravity = Gravity.CENTER;
            icon = new AppCompatImageView(context, null, 0);
            icon.setId(android.R.id.icon);
            // First try resolving the tint as a color resource through AppCompatResources. If the
            // attribute is missing, not a resource or fails to resolve, read it directly instead;
            // that read yields null when the attribute is absent, leaving the icon untinted.
            if(!(ta.hasValue(3) && (tintRes = ta.getResourceId(3,0)) != 0
                    && (tint = AppCompatResources.getColorStateList(getContext(), tintRes)) != null)) {
                tint = ta.getColorStateList(3);
            }
            ImageViewCompat.setImageTintList(icon, tint);
            icon.setImageResource(icRes);
            addView(icon, params);
        }
        // Recycled only after every read; setText below uses the copied text and textSize fields.
        ta.recycle();
        setText(text);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure comes first to learn the height, then a second measure uses an exact
        // width of height * ratio so children are laid out at the final size. Height 100 and ratio
        // 1.5 give width 150.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int height = getMeasuredHeight();
        final float aspectRatio = this.aspectRatio;
        if(aspectRatio > 0 && height > 0) {
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec((int)(height * aspectRatio),
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height,
                            MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Either child may be absent, since the icon and the label are only created when their
        // attributes are set.
        if(label != null) label.setSelected(selected);
        if(icon != null) icon.setSelected(selected);
    }

    public void setText(CharSequence text) {
        // Null or empty text is ignored, leaving any existing label and its text as they were.
        if(!TextUtils.isEmpty(text)) {
            // The label is created once and reused; adding it after the icon places it below.
            if(label == null) {
                final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                        getResources().getDisplayMetrics());
                // Inflated with this as parent but not attached, then added with the params built
                // above.
                label = (TextView) LayoutInflater.from(getContext()).inflate(
                        R.layout.tool_item_text_view,
                        this, false);
                label.setId(android.R.id.text1);
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                addView(label, params);
            }
            label.setText(text);
        }

    }
}
