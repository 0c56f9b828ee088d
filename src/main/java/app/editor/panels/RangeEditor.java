/*
 * Edits per-character style ranges of a TextOverlay on a SplitRangeView strip where each character
 * is charWidth pixels wide, so characters [start, end) map to a thumb from start*charWidth to
 * end*charWidth. bind loads the ranges for the chosen style type from the overlay's state into
 * rangeMap and the strip, then swaps in a matching option panel: font list, format buttons,
 * stroke-width seek bar or color palette. Dragging a thumb reaches rangeListener, which moves the
 * style from the old characters to the new ones, or clears it when the thumb shrinks to nothing.
 * Values picked in the panel go to the selected range through setValue, or wait in pendingValue
 * until a thumb is selected. Document edits go through runUndoable, which records each one as a
 * history change unless suppressCallbacks is set.
 */
package app.editor.panels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.rangeview.SplitRangeView;
import com.android.rangeview.SplitRangeView.Thumb;
import com.solsavex.addtext.ui.EditorSeekBar;
import com.solsavex.common.ui.recycleview.SpeedScrollLinearLayoutManager;

import app.core.BaseApplication;
import com.velvavo.videoeditor.R;
import app.editor.ProjectEditor;
import app.editor.overlay.ClickDelegate;
import app.editor.overlay.EditorHost;
import app.editor.overlay.EditorUtils;
import app.editor.overlay.OverlayManager;
import app.font.FontItem;
import app.font.FontListAdapter;
import app.font.FontRegistry;
import app.font.FontUtils;
import app.history.OverlayChangeAction;
import app.overlay.text.ColorRange;
import app.overlay.text.Range;
import app.overlay.text.StrokeRange;
import app.overlay.text.TextOverlay;
import app.overlay.text.TextOverlayStyle;
import app.util.ObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RangeEditor implements ColorPanelController.Callback {

    public TextOverlay document;
    /**
     * Pixel width of one character on the strip, 24dp. Every conversion between character indices
     * and thumb pixels multiplies or divides by it.
     */
    public final int charWidth;

    /**
     * Holds one of the R.id.range_* ids. bind, clearRange, applyRangeStyle and applyValue branch
     * on it, and ids a method does not list are ignored there.
     */
    public int rangeType = R.id.range_color; //which segment is opened

    /**
     * Whitespace-separated words of the text, rebuilt by bind and scanned in order by the
     * word-range helpers.
     */
    public String[] words;
    /**
     * Maps each "start,end" key to its thumb. putRange stores an entry even when the strip refuses
     * to show it, and isFree checks overlaps against this map.
     */
    public Map<String, StyledRange> rangeMap = new HashMap<>();
    /**
     * When true, runUndoable runs edits without recording a history change. setValueSafe raises it
     * around its edit.
     */
    public boolean suppressCallbacks;

    /**
     * Key of the selected thumb, or null when nothing is selected. applyValue parses it to find
     * the characters to edit.
     */
    public String selectedKey;
    /**
     * True when bind found a single range spanning the whole text.
     */
    public boolean fullRange;
    public RecyclerView fontList;
    public EditorHost host;
    public ColorPanelController viewFactory;
    /**
     * Static and shared by all instances, so the long hint toast in ensureSelection appears once
     * and later hints use the short duration.
     */
    public static boolean hintShown;
    public SplitRangeView rangeView;
    /**
     * Integer.MIN_VALUE means no pending value. Any other value was set while nothing was
     * selected, and onThumbSelected applies it once a thumb is selected.
     */
    public int pendingValue = Integer.MIN_VALUE;

    public SplitRangeView.RangeListener rangeListener = new SplitRangeView.RangeListener() {
        @Override
        public void onRangeChanged(Object id, float min, float max) {
            try {
                // min and max are scaled by the strip width, divided by charWidth and rounded to
                // whole characters. Example: width 600, charWidth 60, min 0.2 and max 0.5 give
                // start 2, end 5, len 3.
                int start = Math.round(min * rangeView.getWidth() / charWidth);
                int end = Math.round(max * rangeView.getWidth() / charWidth);
                // Clamped at zero, so crossed thumbs count as an empty range.
                int len = Math.max(0, end - start);

                int[] srcRange = RangeEditor.this.parseRange((String) id);
                String newId;

                // A thumb squeezed to no characters removes its range. The style on the old
                // characters is cleared as one recorded change, and the thumb leaves both the
                // strip and rangeMap.
                if (len == 0) {

                    if (srcRange != null) RangeEditor.this.runUndoable(() -> RangeEditor.this.clearRange(srcRange));

                    //remove this
                    removeRange(RangeEditor.this, (String) id);
                    selectedKey = null;
                    return;
                }

                // Example: start 2 and len 3 give key "2,5". If that equals the old key, the drag
                // ended on the same characters and nothing changes.
                newId = rangeKey(start, len);
                if (newId.equals(id)) {
                    return;//same range not moved
                }


                // The old thumb is removed first, so the strip's free-space check in putRange does
                // not find the moved range overlapping its former position.
                StyledRange old = removeRange(RangeEditor.this, (String) id);

                // The color carries over, so the moved thumb keeps its tint. Integer.MIN_VALUE
                // leaves it uncolored.
                int color;
                if (old != null) {
                    color = old.color;
                } else {
                    color = Integer.MIN_VALUE;
                }

                StyledRange newRange = new StyledRange(color, start * charWidth, len * charWidth, "", newId);
                putRange(newId, newRange);

                SplitRangeView thumbView = rangeView;

                //select the new  range
                Thumb thumb = thumbView.findThumb(newId);
                if (thumb != null) {
                    thumb.selected = true;
                    thumbView.invalidate();
                }

                onThumbSelected(newId, true);

                // Moves the style from srcRange to range2 in one recorded change. applyRangeStyle
                // reads the old values before clearing them.
                int[] range2 = new int[]{start, start + len};
                RangeEditor.this.runUndoable(() -> RangeEditor.this.applyRangeStyle(srcRange, range2));

            } catch (Exception e) {
                Toast.makeText(BaseApplication.appContext, R.string.gen_failed, Toast.LENGTH_SHORT).show();
                OverlayManager.reportError(e);
            }
        }

        @Override
        public void onEdgeTapped(Object id, int side) {
            // Tapping a thumb edge deselects the current thumb on a later main-loop pass, through
            // postRefresh.
            postRefresh(RangeEditor.this);
        }

        @Override
        public void onThumbSelected(Object id, boolean on) {
            // Only a String id being switched on becomes the selection. Any deselection clears
            // selectedKey, so a later setValue is held as pending.
            if (id instanceof String && on) {
                selectedKey = (String) id;
                if (pendingValue != Integer.MIN_VALUE) {
                    applyValue(pendingValue);
                    pendingValue = Integer.MIN_VALUE;
                    rangeView.invalidate();
                }
            } else {
                selectedKey = null;
            }
        }
    };


    public RangeEditor(EditorHost host) {
        this.host = host;
        this.charWidth = EditorUtils.dpToPixels(24.0F);
    }

    /**
     * Removes the thumb from the strip and from rangeMap together, so the two stay in step.
     * Returns the removed StyledRange, or null when the key was absent.
     */
    public static StyledRange removeRange(RangeEditor self, String id) {
        self.rangeView.removeThumb(id);
        return self.rangeMap.remove(id);
    }

    /**
     * Adds a colored range for characters [start, end) and returns its key. Returns null when the
     * range is empty, inverted or overlaps an existing one. Example: start 3 and end 7 give key
     * "3,7", spanning 3*charWidth to 7*charWidth pixels.
     */
    public static String addRangeAt(RangeEditor self, int color, int start, int end) {
        if (start >= end) {
            return null;
        }
        int len = end - start;
        String newId = self.rangeKey(start, len);

        int cw = self.charWidth;
        StyledRange sr = new StyledRange(color, start * cw, len * cw, "", newId);
        if (self.isFree(sr)) {//no overlap
            self.putRange(newId, sr);
            return newId;
        }

        return null;
    }

    /**
     * The task is posted to the main looper, so selectedKey is read when it runs, not when it is
     * posted. The listener call with false then clears selectedKey.
     */
    public static void postRefresh(RangeEditor self) {

        self.mainHandler.post(() -> {
            self.rangeView.setThumbSelected(self.selectedKey, false);
            self.rangeListener.onThumbSelected(self.selectedKey, false);
        });
    }

    /**
     * Returns [start, end) of the word containing or following character ctr. Each word is
     * searched from the end of the previous one, so repeated words resolve to successive
     * positions. Example: text "hi there" with ctr 4: "hi" ends at 2, "there" spans 3 to 8 and 8 >
     * 4, giving [3, 8]. Past the last word it falls back to [ctr, ctr+1].
     */
    public static int[] wordRangeAt(RangeEditor self, int ctr) {
        int off = 0;

        for (String word : self.words) {
            int ofs = self.document.text.indexOf(word, off);

            if (ofs + word.length() > ctr) {
                return new int[]{ofs, ofs + word.length()};
            }

            off = ofs + word.length();
        }

        return new int[]{ctr, ctr + 1};
    }

    /**
     * Main-looper handler used by postRefresh to defer deselection.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Adds an uncolored range over the whole word at character ctr, using the same word scan as
     * wordRangeAt, and returns its key. Returns null when the cell at ctr is taken, when the word
     * overlaps another range, or when ctr lies past the last word.
     */
    public static String addWordRange(RangeEditor self, int ctr) {
        int cw = self.charWidth;

        // Only the single character at ctr is checked first, so tapping inside an existing range
        // adds nothing.
        if (self.isFree(new StyledRange(ctr * cw, cw, null, null))) {
            int off = 0;

            for (String word : self.words) {
                int ofs = self.document.text.indexOf(word, off);

                if (ofs + word.length() > ctr) {
                    int len = word.length();
                    String newId = self.rangeKey(ofs, len);

                    cw = self.charWidth;

                    StyledRange sr = new StyledRange(ofs * cw, len * cw, "", newId);
                    if (self.isFree(sr)) {//no overlap
                        self.putRange(newId, sr);
                        return newId;
                    }

                    return null;
                }

                off = ofs + word.length();
            }
        }

        return null;
    }

    /**
     * Builds a key from a start and a length. Example: rangeKey(3, 5) gives "3,8", and parseRange
     * turns that back into {3, 8}.
     */
    public final String rangeKey(int start, int len) {
        return TextUtils.join(",", new Integer[]{start, start + len});
    }

    /**
     * Returns whether a range is selected. When none is, it shows a hint toast, long the first
     * time and short afterwards.
     */
    public final boolean ensureSelection() {
        if (TextUtils.isEmpty(selectedKey)) {
            Toast.makeText(BaseApplication.appContext, R.string.hint_select_part_of_text,
                    hintShown ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            hintShown = true;
            return false;
        }
        return true;
    }

    /**
     * With a selection, the value is applied at once. Otherwise the hint is shown and the value
     * waits in pendingValue for the next thumb selection.
     */
    public void setValue(int value) {

        if (ensureSelection()) {
            applyValue(value);
        } else {
            pendingValue = value;
        }
    }

    /**
     * Works like setValue without the hint toast. suppressCallbacks is raised around the edit, so
     * it is not recorded in history.
     */
    public void setValueSafe(int value) {
        if (TextUtils.isEmpty(this.selectedKey)) {
            pendingValue = value;
        } else {
            suppressCallbacks = true;
            applyValue(value);
            suppressCallbacks = false;
        }
    }

    public void setRangeValue(int value, int[] range) {
        document.setFontSizeRange(value, range[0], range[1], true);
    }

    /**
     * The document receives the negation of b, as in the italic, underline and strikethrough
     * setters below.
     */
    public void setBold(boolean b, final int[] range) {
        document.setBoldRange(!b, range[0], range[1]);
    }

    public void setItalic(boolean b, final int[] range) {
        document.setItalicRange(!b, range[0], range[1]);
    }

    public void setUnderline(boolean b, final int[] range) {
        document.setUnderlineRange(!b, range[0], range[1]);
    }

    public void setFontRange(FontItem value, int[] range) {
        document.setFontRange(value, range[0], range[1]);
    }

    public void setStrikethrough(boolean b, final int[] range) {
        document.setStrikethroughRange(!b, range[0], range[1]);
    }

    /**
     * Rebinds to a document and style type. It resets the pending value, the selection and all
     * thumbs, sizes the strip to charWidth per character and loads the existing ranges. It then
     * refreshes the font list and replaces the option panel.
     */
    public void bind(TextOverlay document, int rangeType) {
        this.pendingValue = Integer.MIN_VALUE;

        this.rangeType = rangeType;

        this.document = document;
        this.selectedKey = null;
        this.fullRange = false;

        // Thumbs are removed from the strip one by one before the map is cleared, because clearing
        // rangeMap alone would leave them on the strip.
        for (Map.Entry<String, StyledRange> id : rangeMap.entrySet()) {
            rangeView.removeThumb(id.getKey());
        }

        this.rangeMap.clear();


        this.words = TextUtils.split(document.text, "\\s+");

        // Example: a 10-character text with charWidth 60 makes the strip 600 pixels wide, which
        // matches the listener's division by charWidth.
        rangeView.getLayoutParams().width = document.text.length() * this.charWidth;
        rangeView.requestLayout();

        Range[] ranges = null;
        // Chooses the range list for the type. The stroke-width type shares the stroke ranges, and
        // the style type has no list, so it starts with no thumbs.
        type:
        {
            TextOverlayStyle state = this.document.state;
            int type = this.rangeType;

            if (type == R.id.range_color) {
                ranges = state.fillColor.ranges;
                break type;
            }
            if (type == R.id.range_stroke || type == R.id.range_stroke_width) {
                ranges = state.stroke.ranges;
                break type;
            }
            if (type == R.id.range_high) {
                ranges = state.highlightColor.ranges;
                break type;
            }
            if (type == R.id.range_font) {
                ranges = state.fontInfo.ranges;
                break type;
            }
        }

        if (ranges != null) {
            // True only when exactly one range covers [0, text length).
            this.fullRange = ranges.length == 1 && ranges[0].start == 0 && ranges[0].end == this.document.text.length();

            for (Range range : ranges) {
                int len = range.end - range.start;
                String id = rangeKey(range.start, len);

                // Color ranges and stroke ranges give the thumb its color. Other ranges, such as
                // font ranges, keep Integer.MIN_VALUE, so drawCustom leaves them to the Thumb base
                // drawing.
                int c = Integer.MIN_VALUE;
                if (range instanceof ColorRange) {
                    c = ((ColorRange) range).color;
                } else if (range instanceof StrokeRange) {
                    c = ((StrokeRange) range).strokeInfo.color;
                }

                putRange(id, new StyledRange(c, range.start * charWidth, len * charWidth, "", id));
            }
        }

        if (fontList.getAdapter() != null) {
            fontList.getAdapter().notifyDataSetChanged();
        }

        // build the option panel for the chosen range type
        ColorPanelController panel = this.viewFactory;
        View view;
        // Font type: a horizontal font list with change animations off. It is filled with the
        // filtered fonts, or with the built-in fonts when that list is empty.
        if (rangeType == R.id.range_font) {
            Context context = panel.container.getContext();
            RecyclerView list = new RecyclerView(context);
            view = list;
            list.setLayoutParams(ColorPanelController.createLayoutParams());
            FontListAdapter adapter = new FontListAdapter(panel.host, false, null);
            adapter.listener = (item, position, extra) -> panel.bindItem(adapter, list, item, position, extra);
            list.setAdapter(adapter);
            list.setLayoutManager(new SpeedScrollLinearLayoutManager(context, 0, false));
            if (list.getItemAnimator() instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) list.getItemAnimator()).setSupportsChangeAnimations(false);
            }
            List<FontItem> fonts = panel.colorPanel.getFilteredFonts();
            adapter.setItems(ObjectUtils.isEmpty(fonts) ? FontUtils.getBuiltinFonts() : fonts);
        } else if (rangeType == R.id.range_style) {
            view = LayoutInflater.from(panel.container.getContext()).inflate(R.layout.sub_tool_format, panel.container, false);
            view.findViewById(R.id.btn_align).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.btn_bold).setOnClickListener(v -> panel.onPrimaryClick(v));
            view.findViewById(R.id.btn_italic).setOnClickListener(v -> panel.onShadowClick(v));
            view.findViewById(R.id.btn_underline).setOnClickListener(v -> panel.onStrokeClick(v));
            view.findViewById(R.id.btn_strikethrough).setOnClickListener(v -> panel.onGlowClick(v));
            TextView fontSize = (TextView) view.findViewById(R.id.font_size);
            fontSize.setSelected(true);
            fontSize.setText("--");
            fontSize.setOnClickListener(v -> panel.showSizePicker(fontSize, v));
        } else if (rangeType == R.id.range_stroke_width) {
            Context context = panel.container.getContext();
            EditorSeekBar seekBar = new EditorSeekBar(context);
            view = seekBar;
            FrameLayout.LayoutParams params = ColorPanelController.createLayoutParams();
            params.leftMargin = params.rightMargin = EditorUtils.dpToPixels(12.0F);
            view.setLayoutParams(params);
            seekBar.min = 0;
            seekBar.max = 50;
            seekBar.setDelegate(new ColorSeekBarListener(panel));
        } else {
            Context context = panel.container.getContext();
            RecyclerView list = new RecyclerView(context);
            view = list;
            list.setClipToPadding(false);
            list.setPadding(12, 0, 0, 0);
            list.setLayoutParams(ColorPanelController.createLayoutParams());
            ArrayList colors = new ArrayList<>();
            colors.addAll(EditorUtils.colorsFromArray(context, R.array.rainbow_short_only_500s));
            colors.addAll(EditorUtils.colorsFromArray(context, R.array.backgrounds));
            ColorListAdapter adapter = new ColorPaletteAdapter(panel, colors, new ArrayList<>());
            list.setLayoutManager(new LinearLayoutManager(context, 0, false));
            list.setAdapter(adapter);
            list.setItemAnimator(null);
            adapter.listener = (item, position, extra) -> panel.bindPanel(list, adapter, context, item, position, extra);
            list.addOnAttachStateChangeListener(new AdapterDetachListener(panel, adapter, list));
        }
        // The new panel replaces whatever the container held.
        panel.container.removeAllViews();
        panel.container.addView(view);
    }

    /**
     * Thumb that also keeps the color of its character range. Integer.MIN_VALUE means no color.
     */
    public static class StyledRange extends Thumb {
        /**
         * Shared by all thumbs: the 1dp outline drawn around a selected colored thumb.
         */
        public static Paint borderPaint;

        static {
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(androidx.core.content.ContextCompat.getColor(BaseApplication.appContext, R.color.dark_mode));
            borderPaint.setStrokeWidth(EditorUtils.dpToPixels(1.0F));
        }

        public final Paint fillPaint;
        public int color = Integer.MIN_VALUE;
        public int cornerRadius;
        public int left;

        public StyledRange(int color, int left, int width, String text, Object id) {
            super(left, width, text, id);
            this.cornerRadius = EditorUtils.dpToPixels(3.0F);
            this.left = left;
            this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (color != Integer.MIN_VALUE) {
                this.setColor(color);
            }
        }

        public StyledRange(int left, int width, String text, Object id) {
            this(Integer.MIN_VALUE, left, width, text, id);
        }

        /**
         * Keeps the RGB of color but fixes alpha at 157 of 255, so the fill is partly transparent.
         */
        public void setColor(int color) {
            this.color = color;
            this.fillPaint.setColor(Color.argb(157, Color.red(color), Color.green(color), Color.blue(color)));
        }

        @Override
        public boolean drawCustom(Canvas canvas, RectF rc) {
            if (color != Integer.MIN_VALUE) {
                canvas.drawRoundRect(rc, cornerRadius, cornerRadius, fillPaint);
                if (this.selected) {
                    canvas.drawRoundRect(rc, cornerRadius, cornerRadius, borderPaint);
                }
                return true;
            }
            return false;
        }
    }

    public static class RangeViewHolder extends RecyclerView.ViewHolder {
        public RangeViewHolder(View itemView) {
            super(itemView);
        }
    }

    public final void runUndoable(Runnable body) {
        TextOverlay doc = this.document;
        // When no document is bound, the body is skipped entirely.
        if (doc == null) {
            return;
        }
        //available only with project editor
        if (!suppressCallbacks) {
            // The host must be a ProjectEditor here. The body runs between recordChange and setNewOverlay
            // so the change captures the state before and after.
            OverlayChangeAction change = ((ProjectEditor) host).sessionManager.recordChange(doc);
            body.run();
            change.setNewOverlay(document);
        } else {
            body.run();
        }
    }

    /**
     * Recolors the thumb for key id and repaints. Unknown keys are ignored.
     */
    public final void updateValue(String id, int value) {
        StyledRange sr = this.rangeMap.get(id);
        if (sr != null) {
            sr.setColor(value);
            rangeView.invalidate();
        }
    }

    /**
     * The strip gets the thumb only if it reports free room, but rangeMap is updated in every
     * case, replacing any entry with the same key.
     */
    public final void putRange(String id, StyledRange sr) {
        SplitRangeView thumbView = this.rangeView;
        if (thumbView.isFree(sr)) {
            thumbView.thumbs.add(sr);
        }
        this.rangeMap.put(id, sr);
    }

    /**
     * Resets the characters to the default for the current type. Color gets fill -1, stroke types
     * lose their stroke, highlight is removed, font returns to the default font, and style turns
     * all flags off and restores the default size.
     */
    public void clearRange(int[] range) {
        int type = this.rangeType;
        if (type == R.id.range_color) {
            document.setFillColorRange(Integer.valueOf(-1), range[0], range[1]);
        } else {
            if (type == R.id.range_stroke || type == R.id.range_stroke_width) {
                document.clearStrokeRange(range[0], range[1]);
            } else if (type == R.id.range_high) {
                document.clearHighlightRange(range[0], range[1]);
            } else if (type == R.id.range_font) {
                document.setFontRange(FontRegistry.defaultFont, range[0], range[1]);
            } else {
                if (type == R.id.range_style) {
                    clearStyles(range);
                }
            }
        }
    }

    public final void clearStyles(int[] range) {
        document.setBoldRange(false, range[0], range[1]);
        document.setItalicRange(false, range[0], range[1]);
        document.setStrikethroughRange(false, range[0], range[1]);
        document.setUnderlineRange(false, range[0], range[1]);
        document.setFontSizeRange(TextOverlayStyle.DEFAULT_TEXT_SIZE, range[0], range[1], true);
    }

    /**
     * Moves one type's style from the src characters to dst, both [start, end). Each branch reads
     * the value over src first, clears src, then writes dst. Reading after the clear would copy
     * the cleared default.
     */
    public void applyRangeStyle(int[] src, int[] dst) {
        int type = rangeType;
        if (type == R.id.range_color) {
            int color = document.state.fillColor.uniformColor(src[0], src[1]);
            document.setFillColorRange(Integer.valueOf(-1), src[0], src[1]);
            document.setFillColorRange(Integer.valueOf(color), dst[0], dst[1]);
        } else if (type == R.id.range_stroke) {

            int strokeColor = document.state.stroke.sharedValueIn(src[0], src[1]);
            int strokeWidth = strokeWidthOf(src);

            document.clearStrokeRange(src[0], src[1]);
            document.setStrokeRange(strokeColor, strokeWidth, dst[0], dst[1]);
        } else {
            if (type == R.id.range_high) {
                int color = document.state.highlightColor.uniformColor(src[0], src[1]);
                document.clearHighlightRange(src[0], src[1]);
                document.setHighlightColorRange(Integer.valueOf(color), dst[0], dst[1]);
            } else if (type == R.id.range_font) {
                FontItem font = document.state.fontInfo.uniformFontInfo(src[0], src[1]);
                document.setFontRange(FontRegistry.defaultFont, src[0], src[1]);
                document.setFontRange(font, dst[0], dst[1]);
            } else if (type == R.id.range_style) {

                boolean bold = document.state.bold.isRangeSet(src[0], src[1]);
                boolean italic = document.state.italic.isRangeSet(src[0], src[1]);
                boolean strikethrough = document.state.strikethrough.isRangeSet(src[0], src[1]);
                boolean underline = document.state.underline.isRangeSet(src[0], src[1]);
                // Size is taken at src[1], the end index of the old range, rather than over the
                // whole range.
                int textSize = document.state.textSize.sizeAt(src[1]);

                clearStyles(src);
                document.setBoldRange(bold, dst[0], dst[1]);
                document.setItalicRange(italic, dst[0], dst[1]);
                document.setStrikethroughRange(strikethrough, dst[0], dst[1]);
                document.setUnderlineRange(underline, dst[0], dst[1]);
                document.setFontSizeRange(textSize, dst[0], dst[1], true);
            } else if (type == R.id.range_stroke_width) {
                int strokeWidth = document.state.stroke.sharedLevelIn(src[0], src[1]);
                document.setStrokeWidthRange(0, src[0], src[1]);
                document.setStrokeWidthRange(strokeWidth, dst[0], dst[1]);
            }
        }
    }

    /**
     * Half-open overlap test in pixels against every range in rangeMap. With charWidth 60, spans
     * 0–120 and 120–240 only touch and count as free, while 0–180 and 120–240 overlap.
     */
    public final boolean isFree(StyledRange sr) {
        for (StyledRange sr2 : this.rangeMap.values()) {
            if (sr.left < sr2.getEnd() && sr2.left < sr.getEnd()) {// ranges overlap
                return false;
            }
        }
        return true;
    }

    /**
     * Turns a "start,end" key into {start, end}. Returns null for a null or empty key or one not
     * split into two parts. Non-numeric parts make Integer.parseInt throw NumberFormatException.
     */
    public final int[] parseRange(String rangeId) {
        if (!TextUtils.isEmpty(rangeId)) {
            String[] parts = TextUtils.split(rangeId, ",");

            if (parts.length == 2) {
                int start = Integer.parseInt(parts[0]);
                int end = Integer.parseInt(parts[1]);

                return new int[]{start, end};
            }
        }
        return null;
    }

    public final int strokeWidthOf(int[] range) {
        int width = this.document.state.stroke.sharedLevelIn(range[0], range[1]);
        // -1 means no width set, fall back to 3dp
        if (width == -1) {
            width = EditorUtils.dpToPixels(3.0F);
        }

        return width;
    }

    /**
     * Applies value to the selected range for the color, stroke and highlight types, as a recorded
     * change, and recolors its thumb. Other types, and a missing selection, do nothing.
     */
    public final void applyValue(int value) {

        int type = this.rangeType;

        type:
        {
            final int[] range;

            if (type == R.id.range_color) {

                String id = this.selectedKey;

                range = parseRange(id);

                if (range != null) {
                    runUndoable(() -> document.setFillColorRange(Integer.valueOf(value), range[0], range[1]));
                    updateValue(id, value);
                }

                break type;
            }

            if (type == R.id.range_stroke) {
                String id = this.selectedKey;

                range = parseRange(id);

                if (range != null) {
                    // Keeps the stroke width already over the range, or 3dp when none is set, and
                    // changes only the color.
                    runUndoable(() -> document.setStrokeRange(value, strokeWidthOf(range), range[0], range[1]));
                    updateValue(id, value);
                }

                break type;
            }

            if (type == R.id.range_high) {
                String id = this.selectedKey;

                range = parseRange(id);

                if (range != null) {
                    runUndoable(() -> document.setHighlightColorRange(Integer.valueOf(value), range[0], range[1]));
                    updateValue(id, value);
                }

            }
        }
    }

    /**
     * Opens the range-type menu beside imageView, at its top and offset from the right edge by its
     * width. Picking an option swaps the icon and rebinds the current document to that type.
     */
    public void showRangeMenu(ImageView imageView, View anchor) {

        View.OnClickListener listener = v -> {
            imageView.setImageResource(
                    v.getId() == R.id.range_color ? R.drawable.ic_round_text_filled
                            : v.getId() == R.id.range_stroke ? R.drawable.ic_round_text_stroke
                            : v.getId() == R.id.range_stroke_width ? R.drawable.ic_horiz_line
                            : v.getId() == R.id.range_font ? R.drawable.ic_font
                            : v.getId() == R.id.range_style ? R.drawable.ic_format_underlined_24dp
                            : v.getId() == R.id.range_high ? R.drawable.ic_round_text_high
                            : R.drawable.ic_round_text_filled);
            bind(document, v.getId());
        };


        View view = LayoutInflater.from(imageView.getContext()).inflate(R.layout.ranges_option, null);
        int top = EditorUtils.getLocationInRoot(imageView)[1];
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.END;
        lp.topMargin = top;
        lp.rightMargin = imageView.getWidth();
        view.setLayoutParams(lp);

        ClickDelegate delegate = new ClickDelegate(view, listener);

        view.findViewById(R.id.range_color).setOnClickListener(delegate);
        view.findViewById(R.id.range_stroke).setOnClickListener(delegate);
        view.findViewById(R.id.range_stroke_width).setOnClickListener(delegate);
        view.findViewById(R.id.range_high).setOnClickListener(delegate);
        view.findViewById(R.id.range_font).setOnClickListener(delegate);
        view.findViewById(R.id.range_style).setOnClickListener(delegate);

        ((ProjectEditor) host).overlayParent.addAnimatedView(view, false);
    }
}
