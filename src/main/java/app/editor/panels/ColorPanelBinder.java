/*
 * Groups the views and the mutable values of one color-adjustment panel and resets them when a new
 * base color is chosen. PanelViews looks up the four seekbars and their labels once from the panel
 * root. ColorState holds the lightness, gray, opacity and color index that the slider listeners
 * read and write. resetPanel publishes the chosen color, then puts the state, labels and bars back
 * to their defaults.
 */
package app.editor.panels;

import android.view.View;
import android.widget.TextView;

import com.solsavex.addtext.ui.EditorSeekBar;

import app.ui.recycler.SelectableListAdapter;
import com.velvavo.videoeditor.R;

import java.util.HashMap;

/**
 * State and views of the color adjustment panel (lightness, opacity, gray shade and blur seekbars).
 */
public class ColorPanelBinder {

    public interface PanelCallback {}

    // holds references to all color-adjustment SeekBars within a single panel instance
    public static class PanelViews {
        public View root;
        public EditorSeekBar lightnessBar;
        public EditorSeekBar opacityBar;
        public EditorSeekBar grayShadeBar;
        public EditorSeekBar blurBar;
        public TextView txtOpacity;
        public TextView txtGray;
        public TextView txtLightness;
        public TextView txtBlur;

        /**
         * Every view is found under this root, so the root must be inflated from the color panel
         * layout.
         */
        public PanelViews(View root) {
            this.root = root;
            lightnessBar = root.findViewById(R.id.lightness_bar);
            opacityBar = root.findViewById(R.id.opacity_bar);
            grayShadeBar = root.findViewById(R.id.gray_shade_bar);
            blurBar = root.findViewById(R.id.blur_bar);
            txtOpacity = root.findViewById(R.id.txt_opacity);
            txtGray = root.findViewById(R.id.txt_gray);
            txtLightness = root.findViewById(R.id.txt_l_light);
            txtBlur = root.findViewById(R.id.txt_blur);
        }
    }

    // mutable state shared across listeners for one panel
    public static class ColorState {
        public int lightness;
        public int gray;
        public int opacity = 255;
        // index of the base color in the adapter
        public int color = -1;

        public ColorState() { }

        /**
         * The copy constructor copies all four fields, so a cached snapshot keeps its own values
         * even after the live state is changed.
         */
        public ColorState(ColorState state) {
            this.lightness = state.lightness;
            this.gray = state.gray;
            this.opacity = state.opacity;
            this.color = state.color;
        }
    }

    /**
     * Each entry maps a pair of integers to a saved ColorState.
     */
    public HashMap<androidx.core.util.Pair<Integer, Integer>, ColorState> stateCache = new HashMap<>();

    // select the color at index and reset the seekbars to their defaults
    public static void resetPanel(ColorAdapter activeAdapter, int[] colorOut,
                                   SelectableListAdapter.SelectionListener postCallback,
                                   ColorState state, PanelViews views, int index) {
        Integer target = (Integer) activeAdapter.getItem(index);
        // If the adapter has no item at this index, the method returns before touching the output,
        // callback, state or views.
        if(target == null) return;

        int value = target;
        // The raw color goes into colorOut and to the callback before any defaults are applied, so
        // listeners first see the unadjusted base color.
        colorOut[0] = value;
        postCallback.onSelectionChanged(value);
        state.color = index;
        state.opacity = 255;
        state.gray = 0;
        state.lightness = 0;
        views.txtOpacity.setText(String.valueOf(state.opacity));
        views.txtLightness.setText(String.valueOf(state.lightness));
        views.txtGray.setText(String.valueOf(state.gray));
        // The bars are moved with false, whereas the slider listeners pass true when they want the
        // lightness bar re-applied. Opacity goes back to 255 and the other bars to 0.
        views.lightnessBar.updateProgress(0, false);
        views.grayShadeBar.updateProgress(0, false);
        views.opacityBar.updateProgress(state.opacity, false);
    }

}
