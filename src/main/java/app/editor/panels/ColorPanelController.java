/*
 * Routes palette taps, the size ruler, font choices and style toggles to the callback, which every
 * handler casts to RangeEditor. Each style action first checks for a selection, parses the
 * selected key into a start and end range, applies the change inside runUndoable, and then writes
 * Color.BLACK under the selected key. Color taps arrive through bindPanel, which picks the color
 * picker, the dropper, a direct color set or a detail panel from the position and the selection
 * state. Views built here are shown through overlayParent, so the host must be a ProjectEditor.
 */
package app.editor.panels;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.videoeditor.R;
import app.editor.ProjectEditor;
import app.editor.overlay.EditorHost;
import app.editor.overlay.EditorUtils;
import app.font.FontItem;
import app.font.FontListAdapter;
import app.fontpicker.FontFilter;
import app.ui.recycler.ItemAction;

public class ColorPanelController {
    public final EditorHost host;
    public final Callback callback;

    public FontFilter colorPanel;
    public ViewGroup container;

    public ColorPanelController(ViewGroup container, EditorHost host, FontFilter panel, Callback callback) {
        this.container = container;
        this.host = host;
        this.colorPanel = panel;
        this.callback = callback;
    }


    /**
     * @return A new LayoutParam instance of FrameLayout with MATCH PARENT width and height values
     */
    public static FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(-1, -1);
    }

    public void onPrimaryClick(View view) {
        // The cast throws ClassCastException if the callback is not a RangeEditor; the same holds
        // in every handler below.
        RangeEditor editor = (RangeEditor) callback;

        if (editor.ensureSelection()) {
            // parseRange gives the start at index 0 and the end at index 1; a null result ends the
            // click with no change.
            int[] range = editor.parseRange(editor.selectedKey);
            if (range == null) return;

            // The bold state of the range is read before the undoable step and passed with the
            // range to setBold.
            final boolean bold = editor.document.state.bold.isRangeSet(range[0], range[1]);

            editor.runUndoable(() -> editor.setBold(bold, range));

            // After every style change, the selected key is updated with the fixed value
            // Color.BLACK.
            editor.updateValue(editor.selectedKey, Color.BLACK);
        }
    }

    public void showSizePicker(TextView textView, View anchor) {
        // Index 1 of the root location is the text view's vertical offset, which positions the
        // ruler.
        final int top = EditorUtils.getLocationInRoot(textView)[1];

        // The label is updated for every ruler value, even when there is no selection or the range
        // does not parse.
        View sizePicker = EditorUtils.createFloatRuler(anchor.getContext(), 56, top, value -> {
            RangeEditor editor = (RangeEditor) callback;

            if (editor.ensureSelection()) {
                int[] range = editor.parseRange(editor.selectedKey);
                if (range != null) {
                    editor.runUndoable(() -> editor.setRangeValue(value, range));

                    editor.updateValue(editor.selectedKey, Color.BLACK);
                }
            }

            textView.setText(String.valueOf(value));
        });
        ((ProjectEditor) host).overlayParent.addAnimatedView(sizePicker, false);
    }

    public void bindPanel(RecyclerView container, ColorListAdapter adapter, Context context, int position, ItemAction action, Object[] payloads) {
        // Position 1 is the picker cell and 0 is the dropper cell, matching the two leading cells
        // of ColorPaletteAdapter; higher positions are colors.
        if (position == 1) {
            // The picker opens above the overlays view, starting from black.
            int color = EditorUtils.getViewBottomOffset(((ProjectEditor) host).findView(R.id.text_and_other_overlays));
            EditorUtils.addColorPicker(host, color, Color.BLACK, new ColorPickerListener(this));
        } else if (position == 0) {
            EditorUtils.applyEditorBitmap(this.host, container, adapter, (color, animate) -> {
                // With animate true the color goes through setValueSafe; otherwise, with no
                // selection, it is saved as pendingValue instead of applied.
                if (animate) {
                    ((RangeEditor) callback).setValueSafe(color);
                } else {
                    RangeEditor editor = (RangeEditor) callback;
                    if (!editor.ensureSelection()) {
                        editor.pendingValue = color;
                        return;
                    }

                    editor.applyValue(color);
                }
            });
        } else if (!adapter.selectedPositions.get(position, false)) {
            RangeEditor editor = (RangeEditor) callback;

            // With a ColorPaletteAdapter the two fixed cells are subtracted, so position 5 reads
            // list index 3.
            int color = adapter.getColorAt(position);
            editor.setValue(color);
        } else {

            View colorPanel = ColorPanels.createColorPanel(adapter.getItem(position),
                    context, value -> ((RangeEditor) callback).setValue(value));
            ((ProjectEditor) host).overlayParent.addAnimatedView(colorPanel, true);
        }
        // Every branch, including the picker and the dropper, ends by scrolling the tapped cell
        // into view.
        EditorUtils.scrollToItem(container, position);
    }

    public void bindItem(FontListAdapter adapter, RecyclerView view, int position, ItemAction action, Object[] payloads) {
        RangeEditor editor = (RangeEditor) callback;

        // The font item is read before the selection check, so the position must be valid even
        // when nothing is selected.
        FontItem item = adapter.getItem(position);

        if (editor.ensureSelection()) {
            // The key is read once, so the same key is both parsed and updated.
            String key = editor.selectedKey;

            int[] range = editor.parseRange(key);
            if (range != null) {
                editor.runUndoable(() -> editor.setFontRange(item, range));

                editor.updateValue(key, Color.BLACK);
            }
        }

        // Scrolling happens whether or not a font was applied.
        EditorUtils.scrollToItem(view, position);
    }

    public void onShadowClick(View view) {
        RangeEditor editor = (RangeEditor) callback;

        if (editor.ensureSelection()) {
            int[] range = editor.parseRange(editor.selectedKey);
            if (range == null) return;

            // Despite the handler's name, it reads and sets the italic flag of the range.
            final boolean checked = editor.document.state.italic.isRangeSet(range[0], range[1]);

            editor.runUndoable(() -> editor.setItalic(checked, range));

            editor.updateValue(editor.selectedKey, Color.BLACK);
        }
    }

    public void onGlowClick(View view) {
        RangeEditor editor = (RangeEditor) callback;

        if (editor.ensureSelection()) {
            int[] range = editor.parseRange(editor.selectedKey);
            if (range == null) return;

            // Despite the handler's name, it works on the strikethrough flag of the range.
            final boolean checked = editor.document.state.strikethrough.isRangeSet(range[0], range[1]);

            editor.runUndoable(() -> editor.setStrikethrough(checked, range));

            editor.updateValue(editor.selectedKey, Color.BLACK);
        }
    }

    public void onStrokeClick(View view) {
        RangeEditor editor = (RangeEditor) callback;

        if (editor.ensureSelection()) {
            int[] range = editor.parseRange(editor.selectedKey);
            if (range == null) return;

            // Despite the handler's name, it works on the underline flag of the range.
            final boolean checked = editor.document.state.underline.isRangeSet(range[0], range[1]);

            editor.runUndoable(() -> editor.setUnderline(checked, range));

            editor.updateValue(editor.selectedKey, Color.BLACK);
        }
    }

    /**
     * Declares no methods; every handler here casts the instance to RangeEditor.
     */
    public interface Callback {
    }
}
