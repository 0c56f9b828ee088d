/*
 * Draws the theme's listDivider drawable along the bottom edge of each child that
 * shouldDrawDivider accepts. It reserves the drawable's height below every item, so dividers sit
 * inside space set aside in getItemOffsets. Subclasses supply shouldDrawDivider.
 */
package app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    public static final int[] ATTRS = {android.R.attr.listDivider};

    public Drawable divider;
    public final Rect decorationBounds = new Rect();

    public DividerDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager or a theme divider, nothing is drawn.
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }

        c.save();
        final int left;
        final int right;

        // With clip-to-padding on, dividers span the padded width and are clipped to the padded
        // area. Otherwise they span the full width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                       parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (shouldDrawDivider(child)) {
                parent.getDecoratedBoundsWithMargins(child, decorationBounds);
                // The divider fills the bottom intrinsic-height pixels of the decorated bounds,
                // shifted by the translation so it follows animating items. For example, bottom
                // 300 and height 2 give 298 to 300.
                int bottom = decorationBounds.bottom + Math.round(child.getTranslationY());
                final int top = bottom - divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
        c.restore();
    }

    // Reserves room below each item for the divider.
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Space is reserved for every item, including ones whose divider is not drawn.
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    // Subclasses decide which children get a divider.
    public boolean shouldDrawDivider(View itemView) {
        throw null;
    }
}
