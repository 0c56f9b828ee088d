/*
 * RadioGroup that can mirror the checked button into each child's selected state, and that undoes
 * checks made while the group is disabled. Both behaviours live in a wrapper around the listener
 * passed to setOnCheckedChangeListener, and the wrapper is removed on detach.
 */
package com.velvavo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class MyRadioGroup extends RadioGroup {
    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean alsoChangeSelectedState;
    public OnCheckedChangeListener checkedListener;

    public static void updateSelectedStatesOf(MyRadioGroup group, int checkedId) {
        group.updateSelectedStates(checkedId);
    }

    /**
     * Selects only the child whose id matches. A checkedId of -1, as reported after clearCheck,
     * deselects every child.
     */
    public final void updateSelectedStates(int checkedId) {
        if (alsoChangeSelectedState) {
            for (int i = 0; i < getChildCount(); i++)
                getChildAt(i).setSelected(getChildAt(i).getId() == checkedId);
        }
    }

    public void setAlsoChangeSelectedState(boolean alsoChange) {
        this.alsoChangeSelectedState = alsoChange;
    }

    @Override
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        if (listener != null) {
            checkedListener = new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // While disabled, the check is cleared with the listener removed so the
                    // clearing is not reported, and the caller's listener is not called.
                    if (!isEnabled()) {
                        setOnCheckedChangeListener(null);
                        clearCheck();
                        setOnCheckedChangeListener(this);
                        return;
                    }
                    updateSelectedStatesOf(MyRadioGroup.this, checkedId);
                    listener.onCheckedChanged(group, checkedId);
                }
            };
            super.setOnCheckedChangeListener(checkedListener);
        } else {
            super.setOnCheckedChangeListener(listener);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops the wrapper and with it the reference to the caller's listener.
        if (checkedListener != null) {
            setOnCheckedChangeListener(null);
            checkedListener = null;
        }
    }
}
