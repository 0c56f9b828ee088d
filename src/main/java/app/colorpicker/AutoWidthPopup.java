/*
 * Shows a modal list popup whose width fits its widest row and which closes itself after a row is
 * tapped. The popup registers itself as the platform click listener and keeps the caller's
 * listener in a field, so each tap first reaches the caller and then dismisses the popup. The
 * builder collects the anchor, adapter and listener and applies them in one build call.
 */
package app.colorpicker;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

public class AutoWidthPopup extends ListPopupWindow implements AdapterView.OnItemClickListener {
    public Context context;
    public AdapterView.OnItemClickListener itemClickListener;

    public AutoWidthPopup(Context context) {
        super(context, null, android.R.attr.listPopupWindowStyle, 0);
        this.context = context;
        // Calls the super version directly because the override below only stores a listener; this
        // wiring is what routes every tap through onItemClick.
        super.setOnItemClickListener(this);
    }

    public static Builder createBuilder(Context context) {
        return new Builder(context);
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(parent, view, position, id);
        }
        // Dismissal happens after the callback, and also when no caller listener is set.
        dismiss();
    }

    @Override // android.widget.ListPopupWindow
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        Context context = this.context;
        FrameLayout frameLayout = new FrameLayout(context);
        // The adapter must be non-null here because its count is read directly; an empty adapter
        // leaves the width at 0.
        int count = adapter.getCount();
        int width = 0;
        View tempView = null;
        for (int i = 0; i < count; i++) {
            tempView = adapter.getView(i, tempView, frameLayout);
            // measure(0, 0) asks for the unconstrained size, and passing tempView back as the
            // convert view lets the adapter reuse one row. For rows of 120, 180 and 150 px the
            // content width becomes 180.
            tempView.measure(0, 0);
            int tempW = tempView.getMeasuredWidth();
            if (tempW > width) {
                width = tempW;
            }
        }
        setContentWidth(width);
    }

    @Override // android.widget.ListPopupWindow
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class Builder {
        public View anchorView;
        public ListAdapter listAdapter;
        public AdapterView.OnItemClickListener onItemClickListener;
        public Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public AutoWidthPopup build() {
            AutoWidthPopup pop = new AutoWidthPopup(this.context);
            pop.setAnchorView(this.anchorView);
            pop.setAdapter(this.listAdapter);
            // Assigned directly, which has the same effect as calling the overridden
            // setOnItemClickListener.
            pop.itemClickListener = this.onItemClickListener;
            pop.setModal(true);
            return pop;
        }
    }
}
