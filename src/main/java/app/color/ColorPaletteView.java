/*
 * Builds a horizontal strip of color swatches and inserts it into a parent view group at a given
 * child index. The constructor fills a ColorAdapter with one combined color list. The adapter's
 * listener turns a tapped color into a "#RRGGBB" string for colorCallback. Once the strip leaves
 * the window the listener is dropped, so later taps reach nothing.
 */
package app.color;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;

import app.ColorAdapter;
import app.editor.StorageUtils;
import app.editor.overlay.EditorUtils;
import app.editor.panels.ValueCallback;
import app.editor.panels.ViewAttachListener;
import app.ui.recycler.ItemAction;
import app.ui.recycler.ItemListener;

import java.util.ArrayList;

public class ColorPaletteView {

    public final ColorAdapter adapter;

    /**
     * Read at tap time, so it can be assigned after construction; while it is null, taps are
     * ignored.
     */
    public ValueCallback<String> colorCallback;

    public ColorPaletteView(final ViewGroup parent, int index) {
        Context context = parent.getContext();
        RecyclerView recycler = new RecyclerView(parent.getContext());
        int margin = StorageUtils.dpToPx(App.application, 4.0F);
        // With a 4 dp margin the strip is 4*3 + 42 = 54 dp tall: 4 dp of top padding, 42 dp for
        // the items and the 8 dp of bottom padding set below.
        int height = margin * 3 + StorageUtils.dpToPx(App.application, 42.0F);
        recycler.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        recycler.setPadding(margin, margin, margin, margin * 2);
        recycler.setClipToPadding(false);
        recycler.setLayoutManager(new LinearLayoutManager(parent.getContext(), RecyclerView.HORIZONTAL, false));

        ArrayList<Integer> colors = new ArrayList<>();
        colors.addAll(EditorUtils.getIntList(context, R.array.rainbow_short_only_500s));
        // remove(int) drops the first rainbow entry by position, not by value, so that array must
        // hold at least one entry.
        colors.remove(0);
        colors.addAll(EditorUtils.getIntList(context, R.array.backgrounds));
        adapter = new ColorAdapter(R.layout.color_item);
        adapter.rootView = parent.getRootView();
        adapter.setItems(colors);
        adapter.customLayouts.put(0, R.layout.color_dropper);
        adapter.customLayouts.put(1, R.layout.color_picker);
        recycler.setAdapter(adapter);
        adapter.listener = new ItemListener() {
            @Override
            public void onItemAction(int id, ItemAction action, Object... params) {
                if (action == ItemAction.ITEM) {
                    Integer value = (Integer) params[0];
                    // Masking keeps only the low 24 bits, so alpha is dropped: 0xFF2196F3 becomes
                    // "#2196F3".
                    if (colorCallback != null)
                        colorCallback.onValue(String.format("#%06X", 0xFFFFFF & value));
                }
            }
        };
        recycler.addOnAttachStateChangeListener(new ViewAttachListener() {
            @Override
            public void onViewDetachedFromWindow(View v) {
                // Clearing the listener on detach stops taps from reaching colorCallback; the
                // attach listener then removes itself, so this runs once.
                adapter.listener = null;
                recycler.removeOnAttachStateChangeListener(this);
            }
        });
        parent.addView(recycler, index);
    }
}
