/*
 * EditText whose only change is to the editor info handed to the input method. The constructors
 * just pass through to EditText.
 */
package com.solsavex.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class WrapableEditText extends EditText {

    public WrapableEditText(final Context context) {
        super(context);
    }

    public WrapableEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapableEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final InputConnection onCreateInputConnection(final EditorInfo outAttrs) {

        // Super must run first because it fills outAttrs, and for multi-line fields it sets the
        // flag cleared below. Clearing it earlier would be overwritten.
        final InputConnection ic = super.onCreateInputConnection(outAttrs);
        // Let the enter key perform the IME action even in a multiline field
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;

        return ic;
    }
}
