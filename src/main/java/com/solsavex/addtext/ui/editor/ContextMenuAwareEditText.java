/*
 * Edit text that tells an optional PasteListener whenever the paste item of its context menu is
 * chosen, while leaving the menu handling itself unchanged.
 */
package com.solsavex.addtext.ui.editor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class ContextMenuAwareEditText extends AppCompatEditText {
    public PasteListener contextListener;

    public interface PasteListener {
        void onPaste();
    }

    public ContextMenuAwareEditText(Context context) {
        super(context);
    }

    public ContextMenuAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuAwareEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Super runs first, so the pasted text is already in place when onPaste fires; the
        // listener is called whatever super returned, and that result is passed back unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id){
            case android.R.id.paste:
                if (contextListener != null) {
                    contextListener.onPaste();
                }
                break;
        }

        return consumed;
    }

    public void setTextContextListener(PasteListener listener){
        this.contextListener = listener;
    }

}
