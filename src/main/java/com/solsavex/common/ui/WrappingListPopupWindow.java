/*
 * ListPopupWindow that sets its content width to its widest adapter item and dismisses itself
 * after each item click. It registers itself as the list's click listener. The public
 * setOnItemClickListener only stores the caller's listener, which onItemClick then calls.
 */
package com.solsavex.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

public class WrappingListPopupWindow extends ListPopupWindow implements AdapterView.OnItemClickListener {

    public final Context context;

    public AdapterView.OnItemClickListener itemClickListener;

    public WrappingListPopupWindow(final Context context, final AttributeSet attrs) {
        // Uses the platform's list popup window style attribute as the default.
        this(context, attrs, android.R.attr.listPopupWindowStyle);
    }

    public WrappingListPopupWindow(final Context context, final AttributeSet attrs, final int defStyleAttr){
        // DEFAULT_FLAGS is passed as the default style resource.
        super(context, attrs, defStyleAttr, DEFAULT_FLAGS);

        this.context = context;

        // Calls super directly. The override below would instead store this as itemClickListener,
        // and onItemClick would then call itself endlessly.
        super.setOnItemClickListener(this);
    }

    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (itemClickListener != null){
            itemClickListener.onItemClick(parent, view, position, id);
        }

        // Dismisses after the caller's listener has run, whether or not one is set.
        this.dismiss();
    }

    @Override
    public final void setAdapter(final ListAdapter adapter) {

        super.setAdapter(adapter);

        // Determine the width of the biggest item
        int measureSize = 0;

        // Throwaway parent so adapters can inflate item views with layout params.
        final FrameLayout frameLayout = new FrameLayout(context);
        // The adapter must be non-null. An empty adapter leaves the width at 0.
        final int count = adapter.getCount();
        View view = null;

        for (int i = 0; i < count; i++) {

            // Passes the previous item as the convertView, so the adapter may reuse one view for
            // all items.
            view = adapter.getView(i, view, frameLayout);
            // A measure spec of 0 is UNSPECIFIED, which gives each item its natural width. For
            // example, widths of 120, 200 and 80 yield 200.
            view.measure(0, 0);

            final int l = view.getMeasuredWidth();

            if (l > measureSize) {

                measureSize = l;
            }
        }
        setContentWidth(measureSize);
    }

    @Override
    public final void setOnItemClickListener(final AdapterView.OnItemClickListener onItemClickListener) {

        // Deliberately skips super, so the popup's own click handler stays registered.
        this.itemClickListener = onItemClickListener;
    }
}
