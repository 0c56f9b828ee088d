/*
 * Text view that reports each selection change, as start and end offsets, to an optional
 * TextSelectionListener and keeps paste and cut from taking effect through its context menu. The
 * listener is checked for null on every change, so the view works without one.
 */
package com.solsavex.addtext.ui.editor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AwesomeTextView extends AppCompatTextView {

    public TextSelectionListener selectionListener;

    public interface TextSelectionListener {
        void onTextSelected(int start, int end);
    }

    public AwesomeTextView(Context context) {
        super(context);
    }

    public AwesomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AwesomeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selectionListener != null) {
            selectionListener.onTextSelected(selStart, selEnd);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Paste and cut return false without calling super, so they are neither performed nor
        // reported as handled; every other item goes through the normal TextView handling.
        if (id == android.R.id.paste || id == android.R.id.cut) {
            return false;
        }
        return super.onTextContextMenuItem(id);
    }

    public void setTextSelectionListener(TextSelectionListener listener){
        this.selectionListener = listener;
    }

}
