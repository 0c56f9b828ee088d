/*
 * Runs the text-styling tool strip of the editor. Tapping a tool inflates that tool's settings
 * panel the first time, inside one shared container, wires its controls to the active text
 * overlay, and then shows it. Most edits become an undo step, either through recordChange and
 * setNewOverlay around the change or through a wrapOverlay action handed to a color picker.
 * updateToolView copies the overlay's current style back into the panel. toolViews caches the
 * panels and currentTool names the open one. showToolView must run before toggleTool, which
 * switches visibility and heights.
 */
package app.editor.panels;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.rangeview.SplitRangeView;
import com.velvavo.videoeditor.EditorActivity;
import com.solsavex.addtext.ui.EditorSeekBar;
import com.solsavex.addtext.ui.TouchInterceptView;
import com.solsavex.addtext.ui.editor.TexturePreview;
import com.solsavex.addtext.video.CustomHorizontalScrollView;
import com.solsavex.addtext.wheel.WheelView;
import com.solsavex.common.CircleView;
import com.solsavex.common.ui.recycleview.SpeedScrollLinearLayoutManager;

import app.colorpicker.Gradient;
import app.ui.recycler.BaseListAdapter;
import app.ui.recycler.ItemAction;
import app.ui.recycler.SelectableListAdapter;
import app.util.ColorUtils;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.galtatec.FileBackedBitmap;
import app.util.ObjectUtils;
import app.core.BaseApplication;
import app.text.editor.R;
import app.ui.colorpicker.LanguageBlocks;
import app.overlay.text.ColorRanges;
import app.overlay.text.Sticker;
import app.overlay.text.TextOverlay;
import app.overlay.text.TextOverlayStyle;
import app.rotate.TransformTool;
import app.ui.swatches.ColorSwatchAdapter;
import app.editor.overlay.EditorHost;
import app.editor.overlay.OverlayManager;
import app.editor.overlay.EditorUtils;
import app.editor.overlay.OverlayController;
import app.editor.overlay.TapGestureListener;
import app.editor.overlay.TextStyleAdapter;
import app.editor.overlay.TextTool;
import app.fontpicker.FontCategory;
import app.fontpicker.FontFilter;
import app.font.FontItem;
import app.font.FontListAdapter;
import app.font.FontUtils;
import app.history.OverlayChangeAction;
import app.editor.EditorOverlayController;
import app.editor.StorageUtils;
import app.editor.ProjectEditor;

import app.editor.background.BackgroundExecutors;

import com.google.android.gms.tasks.Tasks;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TextToolsPanel {
    public final ViewGroup stylesContainer;
    public RecyclerView toolsRecycler;
    public final EditorHost host;
    public final OverlayController positionTool;
    public ViewGroup textToolContainer;
    public final RangeEditor rangesTool;
    public View toolView;
    public int toolViewHeight;
    /**
     * Threshold in pixels, 74 dp converted in the constructor, that adjustPanelHeight compares
     * against together with toolViewHeight when the background panel is first opened.
     */
    public int minPanelHeight;
    /**
     * Tool whose panel is visible, or null when the container is hidden. Only toggleTool assigns
     * it, and getPanelHeight, adjustPanelHeight, hidePanel and hasSelectedTool read it.
     */
    public TextTool currentTool;
    public WheelPanel shapeTool;
    public TextColorPanel shadowPanel;
    /**
     * Height of the tools strip captured by hidePanel just before hiding it. getRecyclerHeight
     * prefers it over the measured height while it is positive.
     */
    public int savedPanelHeight;
    /**
     * Set when applyColor gave the text a transparent fill while it had no stroke, so a white
     * stroke of width 1 was added. The next non-transparent solid fill clears the whole stroke and
     * resets this flag.
     */
    public boolean backgroundCleared;
    public AnimCache fontOptions;

    /**
     * Panels inflated by showToolView, at most one per tool, added once to textToolContainer and
     * reused. A tool missing here has never been opened, so the update methods that look it up
     * return early.
     */
    public Map<TextTool, View> toolViews = new HashMap<>();
    /**
     * Shared font filter: the format panel sets its sort and language filter, and the ranges panel
     * receives the same instance.
     */
    public FontFilter fontCategories = new FontFilter();
    public ToolAdapter<TextTool> toolAdapter;
    /**
     * One color picker state shared by the background shape panel and the shadow panel, which both
     * receive this instance.
     */
    public ColorPickerController viewState = new ColorPickerController();
    public AnimPanel animationTool;

    public TextToolsPanel(EditorHost editorHost) {
        // The constructor reads every view it needs through the ProjectEditor cast of host, so
        // host must be a ProjectEditor.
        minPanelHeight = EditorUtils.dpToPixels(74.0F);
        host = editorHost;
        toolView = ((ProjectEditor)host).findView(R.id.text_tools);
        stylesContainer = (ViewGroup)((ProjectEditor)host).findView(R.id.styles_container);
        textToolContainer = (ViewGroup)((ProjectEditor)host).findView(R.id.text_tool_container);
        Resources resources = ((ProjectEditor)host).activity.getResources();
        toolViewHeight = resources.getDimensionPixelSize(R.dimen.tool_view_height);
        positionTool = new OverlayController((ProjectEditor)host);
        animationTool = new AnimPanel((ProjectEditor)host);
        rangesTool = new RangeEditor((ProjectEditor)host);
        toolsRecycler = (RecyclerView)toolView.findViewById(R.id.text_tools_recycler);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, not reversed, so the tools scroll
        // sideways.
        toolsRecycler.setLayoutManager(new SpeedScrollLinearLayoutManager(((ProjectEditor)host).activity, 0, false));
        toolAdapter = new ToolAdapter<>(true);
        // The order of this list is the order of the strip, and the positions passed to the tap
        // listener and to selectTool index into it.
        List<TextTool> toolItems = new ArrayList();
        toolItems.add(TextTool.ANIMATION);
        toolItems.add(TextTool.FORMAT);
        toolItems.add(TextTool.COLOR);
        toolItems.add(TextTool.TEXTURE);
        toolItems.add(TextTool.STROKE);
        toolItems.add(TextTool.HIGHLIGHT);
        toolItems.add(TextTool.BACKGROUND);
        toolItems.add(TextTool.RANGES);
        toolItems.add(TextTool.SHADOW);
        toolItems.add(TextTool.TEXT3D);
        toolItems.add(TextTool.POSITION);
        toolItems.add(TextTool.SPACING);
        toolItems.add(TextTool.BEND);
        toolItems.add(TextTool.STYLING);
        toolItems.add(TextTool.PERSPECTIVE);
        toolAdapter.items.addAll(toolItems);
        toolAdapter.notifyDataSetChanged();
        // Taps are ignored while there is no active text overlay. Tools whose panelRes is -1 are
        // only selected and open no panel. For the others, showToolView must come before
        // toggleTool so the view exists. The controller is told the heights only after toggleTool
        // has changed the panel.
        toolAdapter.listener = (position, action, args) -> {
            if (((ProjectEditor)host).editorModel.getActiveTextOverlay() != null) {
                boolean incompatible = false;
                refreshView();
                TextTool tool = toolAdapter.getItem(position);
                TextOverlay t = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                boolean hasTool = false;
                // Highlight cannot be opened for a text that has an outline. A toast is shown, and
                // neither the selection nor the panel changes.
                if (t != null && t.hasOutline() && tool == TextTool.HIGHLIGHT) {
                    incompatible = true;
                    Context appContext = BaseApplication.appContext;
                    EditorUtils.showToast(((ProjectEditor)host).activity, "Incompatible with " + TextTool.BEND.title, 0);
                }

                if (!incompatible) {
                    hasTool = tool.panelRes != -1;
                    if (hasTool) {
                        showToolView(tool);
                        selectTool(position);
                        toggleTool(tool);
                        ((EditorOverlayController)((ProjectEditor)host).editorModel.listener).updateValue(getRecyclerHeight(), getPanelHeight(), false);
                    } else {
                        selectTool(position);
                    }
                }

            }
        };
        toolsRecycler.setAdapter(toolAdapter);
        // No item animator, so selection changes redraw at once without change animations.
        toolsRecycler.setItemAnimator(null);
        fontOptions = new AnimCache((ProjectEditor)host);
        shapeTool = new WheelPanel((ProjectEditor)host, viewState);
    }

    /**
     * Asks the fill color ranges for the single color covering the whole text, from index 0 to its
     * length. The panels compare the result with ColorRanges.EMPTY_COLOR before using it as a
     * swatch.
     */
    public final int currentColor(TextOverlay f) {
        return f.state.fillColor.uniformColor(0, f.text.length());
    }

    /**
     * Selects color in a swatch list and scrolls to it. If a ColorSwatchAdapter lacks the color,
     * the first miss inserts it at position 0 and sets multiSelect, and later misses overwrite
     * that slot, so at most one extra swatch is ever added. Example: with [red, blue], missing
     * green gives [green, red, blue], and then yellow gives [yellow, red, blue].
     */
    public static void scrollToColor(int color, RecyclerView recycler) {
        BaseListAdapter adapter = (BaseListAdapter)recycler.getAdapter();
        int index = adapter.indexOf(color);
        if (index == -1 && adapter instanceof ColorSwatchAdapter) {
            ColorSwatchAdapter colorAdapter = (ColorSwatchAdapter)adapter;
            if (colorAdapter.multiSelect) {
                colorAdapter.items.set(0, color);
                colorAdapter.notifyDataSetChanged();
            } else {
                colorAdapter.items.add(0, color);
                colorAdapter.notifyDataSetChanged();
                colorAdapter.multiSelect = true;
            }

            index = adapter.indexOf(color);
        }

        // select is reached even when index stayed -1, as for a non-swatch adapter that lacks the
        // color.
        if (adapter instanceof SelectableListAdapter) {
            ((SelectableListAdapter)adapter).select(index, true);
        }

        if (index >= 0) {
            // Before the first layout the list is scrolled only for positions beyond 6, and after
            // layout it always scrolls. Example: index 3 on a list not yet laid out leaves it at
            // the start, while index 9 scrolls.
            if (!recycler.isLaidOut()) {
                if (index > 6) {
                    recycler.getLayoutManager().scrollToPosition(index);
                }
            } else {
                recycler.getLayoutManager().scrollToPosition(index);
            }
        }

    }

    /**
     * Wraps listener so that one whole drag becomes one undo step. The first nonzero progress with
     * an active overlay opens recordChange and disables the overlay's default renderer. Every
     * nonzero change is then forwarded. On release the renderer is re-enabled, the editor redraws
     * and setNewOverlay commits. A progress of exactly 0 is dropped and never reaches listener,
     * and a release without a recorded change does nothing.
     */
    public static void attachSeekBarDelegate(EditorHost editor, EditorSeekBar seekBar, EditorSeekBar.ProgressListener listener) {
        seekBar.setDelegate(new EditorSeekBar.ProgressListener() {
            // target and action are both null between gestures, and a non-null action means a
            // change is being recorded.
            public Sticker target;
            public OverlayChangeAction action;

            @Override
            public void onTouchReleased() {
                if (action != null) {
                    target.defaultRenderer.enabled = true;
                    ((ProjectEditor) editor).editorView.invalidate();
                    action.setNewOverlay(target);
                    action = null;
                    target = null;
                }
            }

            @Override
            public void onProgressChanged(int progress, int userInteraction) {
                if ( progress == 0) {
                    return;
                }
                Sticker active = ((ProjectEditor) editor).editorModel.activeOverlay;
                if ( active == null) {
                    return;
                }
                if (action == null) {
                    active.defaultRenderer.enabled = false;
                    target = active;
                    action = ((ProjectEditor) editor).sessionManager.recordChange(active);
                }

                listener.onProgressChanged(progress, userInteraction);
            }
        });
    }

    /**
     * Inflates and wires the tool's panel only on the first call, adding it hidden to the
     * container. Later calls skip straight to the refresh at the end. Most listeners look up the
     * active text when they fire, not at setup, so one panel serves whichever text is selected
     * later.
     */
    public final void showToolView(TextTool tool) {
        if (!toolViews.containsKey(tool)) {
            ViewGroup group = textToolContainer;
            View view = LayoutInflater.from(group.getContext()).inflate(tool.panelRes, group, false);
            group.addView(view);
            view.setVisibility(View.GONE);
            toolViews.put(tool, view);
            switch (tool) {
                case FORMAT: {
                    RecyclerView fontRecycler = (RecyclerView)view.findViewById(R.id.font_recycler);
                    fontRecycler.setItemAnimator(null);
                    View fontCategoryBtn = view.findViewById(R.id.btn_choose_font_category);
                    FontListAdapter fontAdapter = new FontListAdapter(host, false, null);
                    // Picking a font applies it to the whole text as one undo step and scrolls to
                    // it. When fontOptions.autoOpen is set, the category button is then clicked as
                    // well.
                    fontAdapter.listener = (position, action, args) -> {
                        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (f != null) {
                            applyWithHistory(f, () -> f.setFontRange(fontAdapter.getItem(position), 0, f.text.length()));
                        }

                        EditorUtils.scrollToItem(fontRecycler, position);
                        if (fontOptions.autoOpen) {
                            fontCategoryBtn.performClick();
                        }

                    };
                    fontAdapter.actionListener = new DeleteConfirmListener(this, fontAdapter);
                    fontRecycler.setAdapter(fontAdapter);
                    fontRecycler.setLayoutManager(new SpeedScrollLinearLayoutManager(((ProjectEditor)host).activity, 0, false));
                    if (fontRecycler.getItemAnimator() instanceof SimpleItemAnimator) {
                        ((SimpleItemAnimator)fontRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
                    }

                    // The ALL list is used only on tablets with a non-empty cached Google font
                    // list, otherwise STANDARD. The language matching below runs only for ALL and
                    // for text that is not empty.
                    fontCategories.setSortType(DeviceUtils.isTablet(((ProjectEditor)host).activity) && !ObjectUtils.isEmpty(FontUtils.cachedGoogleFonts) ? FontCategory.ALL : FontCategory.STANDARD);
                    TextOverlay current = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                    if (current != null && fontCategories.sortType == FontCategory.ALL && current.text.length() > 0) {
                        FontCategory filterType = null;
                        char firstChar = current.text.charAt(0);
                        // Pick the first language whose Unicode blocks contain the first character
                        for (Map.Entry<FontCategory, List<Character.UnicodeBlock>> entry : LanguageBlocks.blocksByLanguage.entrySet()) {
                            List<Character.UnicodeBlock> unicodeBlocks = entry.getValue();
                            boolean validChar = false;

                            // A failure while looking up or comparing blocks is swallowed, and
                            // that language entry then counts as no match. If no entry matches,
                            // the filter and sample text stay as they were.
                            try {
                                Character.UnicodeBlock inputBlock = Character.UnicodeBlock.of(firstChar);
                                for (Character.UnicodeBlock block : unicodeBlocks) {
                                    if (block.equals(inputBlock)) {
                                        validChar = true;
                                        break;
                                    }
                                }
                            } catch (Exception ignored) {
                            }

                            if (validChar) {
                                filterType = entry.getKey();
                                break;
                            }
                        }

                        if (filterType != null) {
                            fontCategories.setFilterType(filterType);
                            fontAdapter.sampleText = filterType.sampleText;
                        }
                    }

                    fontAdapter.setItems(fontCategories.getFilteredFonts());
                    // When the list is not yet PREMIUM, the sort change runs on
                    // BackgroundExecutors. The success listener then clears the selection, hides
                    // the stars, reloads the list from the top, tags the category button with
                    // "category_change" and clicks it. When the list is already PREMIUM, the
                    // button is only clicked.
                    fontAdapter.pendingAction = () -> {
                        if (fontCategories.sortType != FontCategory.PREMIUM) {
                            Tasks.call(BackgroundExecutors.executor, () -> {
                                fontCategories.setSortType(FontCategory.PREMIUM);
                                return null;
                            }).addOnSuccessListener((result) -> {
                                fontAdapter.clearSelection();
                                fontAdapter.hideStars = true;
                                fontAdapter.setItems(fontCategories.getFilteredFonts());
                                fontRecycler.scrollToPosition(0);
                                fontCategoryBtn.setTag("category_change");
                                fontCategoryBtn.performClick();
                            });
                        } else {
                            fontCategoryBtn.performClick();
                        }

                    };
                    fontCategoryBtn.setOnClickListener(new FontPanelClickListener(this, fontRecycler, fontAdapter));
                    View boldAction = view.findViewById(R.id.btn_bold);
                    // Bold, italic, underline and strikethrough all flip the button's selected
                    // state first, so the change reads the new state and applies it to the whole
                    // text as one undo step.
                    boldAction.setOnClickListener((v) -> {
                        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (f != null) {
                            boldAction.setSelected(!boldAction.isSelected());
                            applyWithHistory(f, () -> f.setBoldRange(boldAction.isSelected(), 0, f.text.length()));
                        }

                    });
                    View italicAction = view.findViewById(R.id.btn_italic);
                    italicAction.setOnClickListener((v) -> {
                        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (f != null) {
                            italicAction.setSelected(!italicAction.isSelected());
                            applyWithHistory(f, () -> f.setItalicRange(italicAction.isSelected(), 0, f.text.length()));
                        }

                    });
                    ImageButton alignButton = (ImageButton)view.findViewById(R.id.btn_align);
                    alignButton.setOnClickListener((v) -> {
                        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (f != null) {
                            // The alignment cycles normal, center, opposite and back to normal,
                            // inside one recorded change. The icon shows the new alignment. Any
                            // other alignment keeps its value, but the icon falls back to left
                            // alignment.
                            OverlayChangeAction action = ((ProjectEditor)host).sessionManager.recordChange(f);
                            int res = R.drawable.ic_format_align_left_24dp;
                            switch (f.state.layoutAlignment) {
                                case ALIGN_NORMAL:
                                    res = R.drawable.ic_format_align_center_24dp;
                                    f.setAlignment(Layout.Alignment.ALIGN_CENTER);
                                    break;
                                case ALIGN_CENTER:
                                    res = R.drawable.ic_format_align_right_24dp;
                                    f.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                                    break;
                                case ALIGN_OPPOSITE:
                                    res = R.drawable.ic_format_align_left_24dp;
                                    f.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                            }

                            action.setNewOverlay(f);
                            alignButton.setImageResource(res);
                        }

                    });
                    View underlineAction = view.findViewById(R.id.btn_underline);
                    underlineAction.setOnClickListener((v) -> {
                        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (f != null) {
                            underlineAction.setSelected(!underlineAction.isSelected());
                            applyWithHistory(f, () -> f.setUnderlineRange(underlineAction.isSelected(), 0, f.text.length()));
                        }

                    });
                    View strikeAction = view.findViewById(R.id.btn_strikethrough);
                    strikeAction.setOnClickListener((v) -> {
                        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (f != null) {
                            strikeAction.setSelected(!strikeAction.isSelected());
                            applyWithHistory(f, () -> f.setStrikethroughRange(strikeAction.isSelected(), 0, f.text.length()));
                        }

                    });
                    TextView textSizeView = (TextView)view.findViewById(R.id.font_size);
                    textSizeView.setSelected(true);
                    textSizeView.setOnClickListener((v) -> {
                        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (f != null) {
                            // A floating ruler is placed at the font list's vertical position in
                            // the root and seeded with the size at index 1. Every size it reports
                            // is applied to the whole text as its own undo step and written into
                            // the label.
                            int[] loc = EditorUtils.getLocationInRoot(fontRecycler);
                            int initialValue = f.state.textSize.sizeAt(1);
                            View rulerView = EditorUtils.createFloatRuler(v.getContext(), initialValue, loc[1], (size) -> {
                                applyWithHistory(f, () -> f.setFontSizeRange(size, 0, f.text.length(), true));
                                textSizeView.setText(String.valueOf(size));
                            });
                            ((ProjectEditor)host).overlayParent.addAnimatedView(rulerView, false);
                        }

                    });
                    break;
                }
                case COLOR: {
                    // The color panel has two modes: a solid fill, or a two-stop gradient edited
                    // through two circles, the add-color toggle and an angle bar from -180 to 180.
                    // The second circle starts selected, and one ToolClickListener handles all
                    // three views.
                    ViewGroup gradientView = (ViewGroup)view.findViewById(R.id.texture_settings);
                    CircleView firstColorView = (CircleView)gradientView.findViewById(R.id.first_color);
                    CircleView secondColorView = (CircleView)gradientView.findViewById(R.id.second_color);
                    ImageView gradientToggle = (ImageView)gradientView.findViewById(R.id.add_color);
                    EditorSeekBar gradientAngle = (EditorSeekBar)gradientView.findViewById(R.id.gradient_angle);
                    secondColorView.setSelected(true);
                    ToolClickListener toolClickListener = new ToolClickListener(this, gradientToggle, gradientAngle, secondColorView, firstColorView);
                    gradientToggle.setOnClickListener(toolClickListener);
                    firstColorView.setOnClickListener(toolClickListener);
                    secondColorView.setOnClickListener(toolClickListener);
                    gradientAngle.min = -180;
                    gradientAngle.max = 180;
                    gradientAngle.setProgress(0);
                    gradientAngle.setDelegate(new RotationSeekListener(this));
                    RecyclerView fillColorRecycler = (RecyclerView)view.findViewById(R.id.recycler_color);
                    // Only the fill list adds Gradient.PRESETS to the palette. The stroke and
                    // highlight lists leave presets out and drop the first palette entry.
                    ColorListAdapter fillColorAdapter = new ColorListAdapter(R.array.rainbow_short_only_500s, Gradient.PRESETS);
                    ColorListAdapter fillAdapter = fillColorAdapter;
                    setupRecycler(fillColorRecycler, fillColorAdapter, new ItemClickBinder(this, fillAdapter, view, firstColorView, secondColorView, gradientAngle, gradientToggle));
                    view.findViewById(R.id.btn_color_picker).setOnClickListener((v) -> {
                        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (f == null) {
                            return;
                        }

                        // The picker opens at the tools strip's bottom offset, with a wrapOverlay
                        // action for its listener. For a gradient it starts from the selected
                        // stop, second or first, and otherwise from the uniform fill.
                        int textLength = EditorUtils.getViewBottomOffset(toolsRecycler);
                        OverlayChangeAction action = ((ProjectEditor)host).sessionManager.wrapOverlay(f);
                        int initialColor;
                        if (f.state.hasGradient) {
                            initialColor = secondColorView.isSelected() ? f.state.getSecondGradientColor() : f.state.getFirstGradientColor();
                        } else {
                            initialColor = currentColor(f);
                        }

                        EditorUtils.addColorPicker(host, textLength, initialColor, new FillColorSwatchListener(this, f, firstColorView, secondColorView, action, fillAdapter, fillColorRecycler));
                    });
                    view.findViewById(R.id.btn_eyedropper).setOnClickListener((v) -> {
                        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        // Eyedropper picks go through applyColor with changeAll false, which sets
                        // the whole text's fill directly, or the selected gradient stop.
                        EditorUtils.applyEditorBitmap(host, fillColorRecycler, fillAdapter, (color, fromUser) -> {
                            applyColor(f, color, false, firstColorView, secondColorView);
                        });
                    });
                    TextOverlay current = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                    // Initial swatch for a solid fill: an outline's colorIndex when the text has
                    // an outline, or else the uniform fill. A fully transparent 0 is looked up as
                    // 0, other colors pass through ColorUtils.rgb, and EMPTY_COLOR clears the
                    // selection.
                    if ( current != null && !current.state.hasGradient) {
                        int currentColor;
                        int textLength = current.text.length();
                        if (!current.hasOutline()) {
                            currentColor = current.state.fillColor.uniformColor(0, textLength);
                        } else {
                            currentColor = current.outline.colorIndex;
                        }

                        int targetItem = currentColor == 0 ? 0 : ColorUtils.rgb(currentColor);
                        if (currentColor != ColorRanges.EMPTY_COLOR) {
                            scrollToColor(targetItem, fillColorRecycler);
                        } else {
                            ((SelectableListAdapter)fillColorRecycler.getAdapter()).clearSelection();
                        }
                    }
                    break;
                }
                case STROKE: {
                    // In the stroke panel the toggle's selected state means the text has no
                    // stroke, the same rule updateToolView applies with !hasStroke.
                    EditorSeekBar boldSeekBar = (EditorSeekBar)view.findViewById(R.id.seekBar_stroke_width);
                    ImageView strokeToggle = (ImageView)view.findViewById(R.id.stroke_toggle);
                    RecyclerView strokeColorRecycler = (RecyclerView)view.findViewById(R.id.recycler_color);
                    ColorListAdapter strokeColorAdapter = new ColorListAdapter(R.array.rainbow_short_only_500s);
                    strokeColorAdapter.removeItem(0);
                    ColorListAdapter strokeAdapter = strokeColorAdapter;
                    setupRecycler(strokeColorRecycler, strokeColorAdapter, new ItemBinder(this, strokeAdapter, view, boldSeekBar, strokeToggle));
                    view.findViewById(R.id.btn_color_picker).setOnClickListener((v) -> {
                        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (f == null) {
                            return;
                        }

                        OverlayChangeAction action = ((ProjectEditor)host).sessionManager.wrapOverlay(f);
                        // The picker is seeded with the selected swatch, or with black when none
                        // is selected.
                        int initialColor = strokeAdapter.getSelectedItem() != null ? strokeAdapter.getSelectedItem() : Color.BLACK;
                        EditorUtils.addColorPicker(host, EditorUtils.getViewBottomOffset(toolsRecycler), initialColor, new ColorSeekListener(this, f, boldSeekBar, strokeToggle, action, strokeAdapter, strokeColorRecycler));
                    });
                    view.findViewById(R.id.btn_eyedropper).setOnClickListener((v) -> {
                        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        EditorUtils.applyEditorBitmap(host, strokeColorRecycler, strokeColorAdapter, (color, fromUser) -> {
                            // The eyedropper color becomes the stroke over the whole text, with
                            // the width bar's current value.
                            f.setStrokeRange(color, boldSeekBar.getProgress(), 0, f.text.length());
                        });
                    });
                    TextView strokeOption = (TextView)view.findViewById(R.id.textView_stroke_width);
                    TextSeekListener outlineWatcher = new TextSeekListener(this, strokeOption, strokeToggle);
                    attachSeekBarDelegate(host, boldSeekBar, outlineWatcher);
                    // With the toggle selected, meaning no stroke, a tap restores a black stroke
                    // at the current width through applyColorAlpha as one undo step. Otherwise it
                    // clears the swatch selection, marks itself selected and removes the stroke
                    // from the whole text as one undo step.
                    strokeToggle.setOnClickListener( (v) -> {
                        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (f == null) {
                            return;
                        }
                        if (v.isSelected()) {
                            v.setSelected(false);
                            applyColorAlpha(f,Color.BLACK, boldSeekBar.getProgress());
                        } else {
                            strokeColorAdapter.clearSelection();
                            v.setSelected(true);
                            OverlayChangeAction action = ((ProjectEditor)host).sessionManager.recordChange(f);
                            f.clearStrokeRange(0, f.text.length());
                            action.setNewOverlay(f);
                        }

                    });
                    break;
                }
                case HIGHLIGHT: {
                    EditorSeekBar boldSeekBar = (EditorSeekBar)view.findViewById(R.id.seekBar_highlight_opacity);
                    // The highlight bar runs 0 to 255 and is the alpha that applyColorWithAlpha
                    // combines with the chosen color.
                    boldSeekBar.min = 0;
                    boldSeekBar.max = 255;
                    View pickerToggle = view.findViewById(R.id.highlight_toggle);
                    RecyclerView fillColorRecycler = (RecyclerView)view.findViewById(R.id.recycler_color);
                    ColorListAdapter fillColorAdapter = new ColorListAdapter(R.array.rainbow_short_only_500s);
                    fillColorAdapter.removeItem(0);
                    ColorListAdapter highlightAdapter = fillColorAdapter;
                    setupRecycler(fillColorRecycler, fillColorAdapter, (f, i) -> {
                        // A tap on the already selected swatch opens the color editor
                        if (highlightAdapter.selectedPositions.get(i, false)) {
                            View colorPicker = ColorPanels.createColorPanel(highlightAdapter.getColorAt(i), view.getContext(), (color) -> {
                                applyColorWithAlpha(f, color, boldSeekBar.getProgress());
                            });
                            ((ProjectEditor)host).overlayParent.addAnimatedView(colorPicker, true);
                        } else {
                            pickerToggle.setSelected(false);
                            applyWithHistory(f, () -> applyColorWithAlpha(f, highlightAdapter.getItem(i), boldSeekBar.getProgress()));
                        }

                    });
                    view.findViewById(R.id.btn_color_picker).setOnClickListener(new ClickDelegate(this, highlightAdapter, boldSeekBar, pickerToggle, fillColorRecycler));
                    TextView textOption = (TextView)view.findViewById(R.id.textView_highlight_opacity);
                    TextOpacityListener pickMode = new TextOpacityListener(this, textOption, pickerToggle);
                    attachSeekBarDelegate(host, boldSeekBar, pickMode);
                    pickerToggle.setOnClickListener((v) -> {
                        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (f == null) {
                            return;
                        }

                        // Same toggle rule as for stroke: when selected, a black highlight at the
                        // bar's alpha is applied. When not selected, the swatches are cleared and
                        // the highlight is removed from the whole text.
                        if (v.isSelected()) {
                            v.setSelected(false);
                            applyWithHistory(f, () -> {
                                applyColorWithAlpha(f, Color.BLACK, boldSeekBar.getProgress());
                            });
                        } else {
                            fillColorAdapter.clearSelection();
                            v.setSelected(true);
                            OverlayChangeAction action = ((ProjectEditor)host).sessionManager.recordChange(f);
                            f.clearHighlightRange(0, f.text.length());
                            action.setNewOverlay(f);
                        }

                    });
                    view.findViewById(R.id.btn_eyedropper).setOnClickListener((v) -> {
                        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        EditorUtils.applyEditorBitmap(host, fillColorRecycler, fillColorAdapter, (color, fromUser) -> {
                            applyColorWithAlpha(f, color, boldSeekBar.getProgress());
                        });
                    });
                    break;
                }
                case SPACING: {
                    TextView lt = (TextView)view.findViewById(R.id.lt_txt);
                    TextView ln = (TextView)view.findViewById(R.id.ln_txt);
                    WheelView letterSpaceWheel = (WheelView)view.findViewById(R.id.letter_space_s);
                    // Both spacing wheels run to 100. updateToolView sets them to half the stored
                    // spacing plus 0.01, and each wheel's listener is wrapped in
                    // WheelScrollListener with the host.
                    letterSpaceWheel.setMax(100);
                    EditorHost eEditor = host;
                    RoundedWheelListener lspace = new RoundedWheelListener(this, lt);
                    letterSpaceWheel.setListener(new WheelScrollListener(eEditor, lspace));
                    WheelView lineSpaceWheel = (WheelView)view.findViewById(R.id.line_space_s);
                    lineSpaceWheel.setMax(100);
                    EditorHost eEditor2 = host;
                    ZoomWheelListener lnspace = new ZoomWheelListener(this, ln);
                    lineSpaceWheel.setListener(new WheelScrollListener(eEditor2, lnspace));
                    View justBtn = view.findViewById(R.id.btn_justify);
                    // Justification needs API 26. The value 1 matches Android's inter-word
                    // justification mode and 0 means none, and refreshLayout rebuilds the text
                    // inside the same undo step.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        justBtn.setVisibility(View.VISIBLE);
                        justBtn.setOnClickListener((v) -> {
                            TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                            if (f != null) {
                                justBtn.setSelected(!justBtn.isSelected());
                                applyWithHistory(f, () -> {
                                    f.state.justificationMode = justBtn.isSelected() ? 1 : 0;
                                    f.refreshLayout();
                                });
                            }

                        });
                    } else {
                        justBtn.setVisibility(View.GONE);
                    }

                    break;
                }
                case POSITION:
                    positionTool.bindButtons(view);
                    break;
                case TEXT3D: {
                    // The tint button flips tdLayerTint on the overlay and mirrors the new value
                    // in its selected state.
                    view.findViewById(R.id.layer_tint_mode).setOnClickListener((v) -> {
                        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (f != null) {
                            boolean tint = !f.state.tdLayerTint;
                            f.setTdLayerTint(tint);
                            v.setSelected(tint);
                        }

                    });
                    view.findViewById(R.id.color_picker).setOnClickListener((v) -> {
                        TextOverlay textOverlay = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (textOverlay == null) {
                            return;
                        }

                        OverlayChangeAction action = ((ProjectEditor)host).sessionManager.wrapOverlay(textOverlay);
                        int bottom = EditorUtils.getViewBottomOffset(toolsRecycler);
                        EditorUtils.addColorPicker(host, bottom, textOverlay.state.tdDColor, new ColorPanelListener(this, textOverlay, view, action));
                    });
                    // Thumbs are 21 dp on the lower bars and 4 pixels smaller on the X and Y bars.
                    // The lower bars' labels use 12 dp text.
                    int thumbSize = EditorUtils.dpToPixels(21.0F);
                    int textSize = EditorUtils.dpToPixels(12.0F);
                    EditorSeekBar xSeekBar = (EditorSeekBar)view.findViewById(R.id.top_left);
                    EditorSeekBar ySeekBar = (EditorSeekBar)view.findViewById(R.id.top_right);
                    // X and Y run from -180 to 180 and show rotationX and rotationY. In
                    // updateToolView the bottom-right bar, 0 to 90, shows tdDepth, and the
                    // bottom-left bar, 0 to 100, shows tdDarkness. Every bar goes through
                    // attachSeekBarDelegate, so a drag is one undo step.
                    xSeekBar.min = -180;
                    xSeekBar.max = 180;
                    xSeekBar.setText("X");
                    xSeekBar.setThumbSize(thumbSize - 4);
                    ySeekBar.min = -180;
                    ySeekBar.max = 180;
                    ySeekBar.setText("Y");
                    ySeekBar.setThumbSize(thumbSize - 4);
                    OpacitySliderListener xListener = new OpacitySliderListener(this);
                    attachSeekBarDelegate(host, xSeekBar, xListener);
                    SpacingSliderListener yListener = new SpacingSliderListener(this);
                    attachSeekBarDelegate(host, ySeekBar, yListener);
                    EditorSeekBar scaleSeekBar = (EditorSeekBar)view.findViewById(R.id.bottom_right);
                    EditorSeekBar depthSeekBar = (EditorSeekBar)view.findViewById(R.id.bottom_left);
                    scaleSeekBar.min = 0;
                    scaleSeekBar.max = 90;
                    depthSeekBar.min = 0;
                    depthSeekBar.max = 100;
                    scaleSeekBar.setThumbSize(thumbSize);
                    depthSeekBar.setThumbSize(thumbSize);
                    scaleSeekBar.setTextSize(textSize);
                    depthSeekBar.setTextSize(textSize);
                    scaleSeekBar.setTrackHeightDp(6);
                    depthSeekBar.setTrackHeightDp(6);
                    scaleSeekBar.setTint(-12303292);
                    depthSeekBar.setTint(-12303292);
                    TextSizeSliderListener scaleListener = new TextSizeSliderListener(this, scaleSeekBar);
                    attachSeekBarDelegate(host, scaleSeekBar, scaleListener);
                    RotationSliderListener depthListener = new RotationSliderListener(this, depthSeekBar);
                    attachSeekBarDelegate(host, depthSeekBar, depthListener);
                    break;
                }
                case RANGES: {
                    // Connects the shared RangeEditor to this panel's views: a factory over the
                    // values container, the character list, the split range view with minimum size
                    // 0, and a scroll view that uses a 32 dp touch threshold and reports scroll
                    // changes.
                    RangeEditor rangeEditor = rangesTool;
                    FontFilter filter = fontCategories;
                    ViewGroup valuesContainer = (ViewGroup)view.findViewById(R.id.values_container);
                    EditorHost rangeHost = rangeEditor.host;
                    rangeEditor.viewFactory = new ColorPanelController(valuesContainer, rangeHost, filter, rangeEditor);
                    rangeEditor.fontList = (RecyclerView)view.findViewById(R.id.a_rv);
                    (rangeEditor.rangeView = (SplitRangeView)view.findViewById(R.id.a_ranges)).setMinimumSize(0);
                    CustomHorizontalScrollView scrollView = (CustomHorizontalScrollView)view.findViewById(R.id.a_scroll);
                    int touchThreshold = EditorUtils.dpToPixels(32.0F);
                    scrollView.setOnTouchListener(new ScrollTouchHandler(rangeEditor, touchThreshold, scrollView));
                    rangeEditor.fontList.setAdapter(new CharAdapter(rangeEditor));
                    RecyclerView rangesRecycler = rangeEditor.fontList;
                    view.getContext();
                    rangesRecycler.setLayoutManager(new LinearLayoutManager(view.getContext(), 0, false));
                    scrollView.setScrollChangeListener(new ScrollSelectionListener(rangeEditor));
                    // The range view reports through rangeEditor.rangeListener, and the picker
                    // button opens the editor's range menu anchored on itself.
                    rangeEditor.rangeView.listener = rangeEditor.rangeListener;
                    ImageView rangePicker = (ImageView)view.findViewById(R.id.range_picker);
                    rangePicker.setOnClickListener((v) -> rangeEditor.showRangeMenu(rangePicker, v));
                    break;
                }
                case PERSPECTIVE:
                    // Each perspective button re-initializes cachedRenderer and may then apply a
                    // preset, all inside one recorded change. Reset and the first preset need
                    // cachedRenderer. Presets 2 to 4 need renderer to be a TransformTool, and they
                    // also initialize cachedRenderer.
                    view.findViewById(R.id.free_transform_reset).setOnClickListener((v) -> {
                        Sticker sticker = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (sticker != null && sticker.cachedRenderer != null) {
                            OverlayChangeAction action = ((ProjectEditor)host).sessionManager.recordChange(sticker);
                            sticker.cachedRenderer.initialize();
                            action.setNewOverlay(sticker);
                        }
                    });
                    view.findViewById(R.id.btn_predefined_1).setOnClickListener((v) -> {
                        Sticker sticker = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (sticker != null && sticker.cachedRenderer != null) {
                            OverlayChangeAction action = ((ProjectEditor)host).sessionManager.recordChange(sticker);
                            sticker.cachedRenderer.initialize();
                            sticker.cachedRenderer.alignTopHandles();
                            action.setNewOverlay(sticker);
                        }
                    });
                    view.findViewById(R.id.btn_predefined_2).setOnClickListener((v) -> {
                        Sticker sticker = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (sticker != null && sticker.renderer instanceof TransformTool) {
                            OverlayChangeAction action = ((ProjectEditor)host).sessionManager.recordChange(sticker);
                            sticker.cachedRenderer.initialize();
                            ((TransformTool)sticker.renderer).alignBottomHandles();
                            action.setNewOverlay(sticker);
                        }
                    });
                    view.findViewById(R.id.btn_predefined_3).setOnClickListener((v) -> {
                        Sticker sticker = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (sticker != null && sticker.renderer instanceof TransformTool) {
                            OverlayChangeAction action = ((ProjectEditor)host).sessionManager.recordChange(sticker);
                            sticker.cachedRenderer.initialize();
                            ((TransformTool)sticker.renderer).resetTopHandles();
                            action.setNewOverlay(sticker);
                        }
                    });
                    view.findViewById(R.id.btn_predefined_4).setOnClickListener((v) -> {
                        Sticker sticker = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (sticker != null && sticker.renderer instanceof TransformTool) {
                            OverlayChangeAction action = ((ProjectEditor)host).sessionManager.recordChange(sticker);
                            sticker.cachedRenderer.initialize();
                            ((TransformTool)sticker.renderer).resetBottomHandles();
                            action.setNewOverlay(sticker);
                        }
                    });
                    break;
                case BEND: {
                    EditorSeekBar boldSeekBar = (EditorSeekBar) view.findViewById(R.id.seekBar_bend);
                    TextView textOption = (TextView) view.findViewById(R.id.textView_bend);
                    // Bend runs from -50 to 50. The stored bendProgress is this value plus 50.
                    boldSeekBar.min = -50;
                    boldSeekBar.max = 50;
                    ProgressTextListener bendListener = new ProgressTextListener(this, textOption);
                    attachSeekBarDelegate(host, boldSeekBar, bendListener);
                    // The minus and plus buttons step the bend by one and then call the delegate's
                    // onTouchReleased. A change the delegate began recording is thereby committed,
                    // as when a drag ends.
                    view.findViewById(R.id.bend_decrement).setOnClickListener((v) -> {
                        boldSeekBar.setProgress(boldSeekBar.getProgress() - 1);
                        EditorSeekBar.ProgressListener listener = boldSeekBar.delegate;
                        if (listener != null) {
                            listener.onTouchReleased();
                        }

                    });
                    view.findViewById(R.id.bend_increment).setOnClickListener( (v) -> {
                        boldSeekBar.setProgress(boldSeekBar.getProgress() + 1);
                        EditorSeekBar.ProgressListener listener = boldSeekBar.delegate;
                        if (listener != null) {
                            listener.onTouchReleased();
                        }

                    });
                    break;
                }
                case SHADOW: {
                    // The shadow panel object is kept in shadowPanel so that updateToolView can
                    // sync its swatches and seek bars later.
                    ToolListener shadowListener = new ToolListener(this);
                    shadowPanel = new TextColorPanel(view, host, shadowListener, viewState);
                    break;
                }
                case TEXTURE: {
                    // The preview is bound to the text active at inflate time, and
                    // updateTextureView rebinds it to later texts.
                    TextOverlay textOverlay = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                    View addPhotoBtn = view.findViewById(R.id.btn_texture_photo);
                    View deleteTBtn = view.findViewById(R.id.texture_remove);
                    View resetTBtn = view.findViewById(R.id.texture_reset);
                    // Both this button and taps on the preview, through openTutorial, start the
                    // photo picker with request 8, which setTexturePhoto answers.
                    addPhotoBtn.setOnClickListener((v) -> StorageUtils.startPicker(((ProjectEditor)host).activity, 1, 8, ""));
                    TexturePreview preview = (TexturePreview)view.findViewById(R.id.texture_preview);
                    preview.setTextOverlay(textOverlay);
                    TouchInterceptView gestureView = (TouchInterceptView)view.findViewById(R.id.gesture_view);
                    // The drag detector's touch slop is set to 2 dp, so small moves on the gesture
                    // view already count as drags.
                    float touchSlop = EditorUtils.dpToPx(2.0F);
                    float previousSlop = gestureView.dragDetector.touchSlop;
                    gestureView.dragDetector.touchSlop = touchSlop;
                    gestureView.setTouchObserver(new TouchTransformListener(this, preview));
                    Runnable clickRunnable = this::openTutorial;
                    preview.setClickable(true);
                    preview.setFocusable(true);
                    Context ctx = preview.getContext();
                    TapGestureListener gestureListener = new TapGestureListener(preview, clickRunnable);
                    preview.gestureDetector = new GestureDetector(ctx, gestureListener);
                    resetTBtn.setOnClickListener((v) -> {
                        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (f != null) {
                            applyWithHistory(f, () -> f.resetTransform());
                            preview.invalidate();
                        }

                    });
                    deleteTBtn.setOnClickListener((v) -> {
                        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                        if (f != null) {
                            // Removing the texture disables the stroke, drops the texture path,
                            // resets the filter to {255, 0, 0, 0, 0} and resets the transform, all
                            // as one undo step. In loadFilterValues' order that is opacity 255 and
                            // brightness, contrast, saturation and hue 0. The preview and buttons
                            // are then refreshed.
                            applyWithHistory(f, () -> {
                                f.disableStroke();
                                TextOverlayStyle style = f.state;
                                style.textureFilePath = null;
                                style.textureFilter = new int[]{255, 0, 0, 0, 0};
                                f.resetTransform();
                            });
                            preview.invalidate();
                            updateTextureView(f);
                        }

                    });
                    view.findViewById(R.id.preview_adjust_btn).setOnClickListener( (v) -> {
                        // The stub exists only on the first click. Inflating it removes it from
                        // the layout, and the same button then gets the new listener below. So the
                        // first click builds and wires the adjust panel, and later clicks only
                        // reopen and resync it.
                        ViewStub stub = (ViewStub)view.findViewById(R.id.preview_adjust_stub);
                        if (stub != null) {
                            stub.inflate();
                            View img_sub = view.findViewById(R.id.preview_adjust_btn);
                            View subPanel = view.findViewById(R.id.preview_adjust);
                            EditorSeekBar adjustSeekBar = (EditorSeekBar)view.findViewById(R.id.adjust_seekBar);
                            RadioGroup textChosViewGroup = (RadioGroup)view.findViewById(R.id.tools_parent);
                            Map<Integer, Integer> filterMap = new HashMap();
                            adjustSeekBar.min = -100;
                            adjustSeekBar.max = 100;
                            adjustSeekBar.setProgress(0);
                            adjustSeekBar.setDelegate(new ColorOptionsListener(this, textChosViewGroup, filterMap));
                            // Opacity uses a range of 0 to 255 and the other filters -100 to 100.
                            // The checked filter's value is loaded from filterMap without
                            // notifying the delegate, and nothing happens when no button is
                            // checked.
                            Runnable bindSeekBar = () -> {
                                int id = textChosViewGroup.getCheckedRadioButtonId();
                                if (id != -1) {
                                    if (id == R.id.tool_opacity) {
                                        adjustSeekBar.min = 0;
                                        adjustSeekBar.max = 255;
                                    } else {
                                        adjustSeekBar.min = -100;
                                        adjustSeekBar.max = 100;
                                    }

                                    adjustSeekBar.updateProgress(filterMap.get(id), false);
                                }

                            };
                            Runnable syncRunnable = new MapApplyTask(this, filterMap);
                            ((MapApplyTask)syncRunnable).run();
                            // Changing the checked filter rebinds the bar to that filter's range
                            // and value.
                            textChosViewGroup.setOnCheckedChangeListener(new RunnableCheckListener(bindSeekBar));
                            img_sub.setOnClickListener((d) -> {
                                if (((ProjectEditor)host).editorModel.getActiveTextOverlay() != null) {
                                    subPanel.setVisibility(View.VISIBLE);
                                    ((MapApplyTask)syncRunnable).run();
                                    bindSeekBar.run();
                                }

                            });
                            textChosViewGroup.findViewById(R.id.discard_filters).setOnClickListener( (view1) -> {
                                TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
                                if (f != null) {
                                    // Discard sets the neutral {255, 0, 0, 0, 0} matrix as one
                                    // undo step, then refreshes filterMap and the bar.
                                    applyWithHistory(f, () -> f.setColorMatrix(new int[]{255, 0, 0, 0, 0}, true));
                                    ((MapApplyTask)syncRunnable).run();
                                    bindSeekBar.run();
                                }

                            });
                            view.findViewById(R.id.close_txt_filters).setOnClickListener( (view1) -> {
                                subPanel.setVisibility(View.GONE);
                                view.findViewById(R.id.texture_preview).invalidate();
                            });
                        }

                    });
                    break;
                }
                case STYLING: {
                    EditorSeekBar boldSeekBar = (EditorSeekBar)view.findViewById(R.id.seekBar_opacity);
                    TextView textOption = (TextView)view.findViewById(R.id.textView_opacity);
                    // Opacity runs 0 to 255 as the raw value. updateToolView shows it as a
                    // percentage.
                    boldSeekBar.min = 0;
                    boldSeekBar.max = 255;
                    SpacingSeekListener opacityListener = new SpacingSeekListener(this, textOption);
                    attachSeekBarDelegate(host, boldSeekBar, opacityListener);
                    break;
                }
                case ANIMATION:
                    animationTool.bindViews(view);
                    break;
                case BACKGROUND: {
                    WheelPanel panel = shapeTool;
                    // The view check makes this binding run once per inflated view, even though
                    // the panel object lives as long as this class.
                    if (panel.view == view) {
                        break;
                    }
                    panel.view = view;
                    panel.shapesRecycler = (RecyclerView)view.findViewById(R.id.shapes_rv);
                    panel.colorRecycler = (RecyclerView)view.findViewById(R.id.recycler_color);
                    panel.radiusBar = (EditorSeekBar)view.findViewById(R.id.radius_bar);
                    panel.sizeWheel = (WheelView)view.findViewById(R.id.size_wheel);
                    panel.translateXWheel = (WheelView)view.findViewById(R.id.x_tr);
                    panel.translateYWheel = (WheelView)view.findViewById(R.id.y_tr);
                    panel.scaleXWheel = (WheelView)view.findViewById(R.id.scale_x);
                    panel.scaleYWheel = (WheelView)view.findViewById(R.id.scale_y);
                    panel.rotationWheel = (WheelView)view.findViewById(R.id.rot_wheel);
                    // The size and scale wheels run to 1000 and the radius bar from 0 to 30. Each
                    // goes through a host-aware wrapper with ViewUpdater.colorUpdater.
                    panel.sizeWheel.setMax(1000);
                    panel.scaleXWheel.setMax(1000);
                    panel.scaleYWheel.setMax(1000);
                    panel.view.findViewById(R.id.bg_remove).setOnClickListener((v) -> panel.onRemoveClicked(v));
                    EditorSeekBar radiusBar = panel.radiusBar;
                    radiusBar.min = 0;
                    radiusBar.max = 30;
                    EditorHost panelHost = panel.host;
                    SizeSeekListener radiusListener = new SizeSeekListener(panel);
                    ViewUpdater<OverlayChangeAction> strategy = ViewUpdater.colorUpdater;
                    radiusBar.setDelegate(new ProjectSeekListener(panelHost, strategy, radiusListener));
                    WheelPanel.attachWheel(panel.host, panel.sizeWheel, new WheelRotateListener(panel), ViewUpdater.colorUpdater);
                    ColorPickerController colorController = panel.colorController;
                    EditorHost colorHost = panel.host;
                    RecyclerView colorRecycler = (RecyclerView)panel.view.findViewById(R.id.recycler_color);
                    // The background swatches are the short palette followed by the backgrounds
                    // array, and then the first item is removed.
                    PresetColorAdapter colorAdapter = new PresetColorAdapter(R.array.rainbow_short_only_500s);
                    List<Integer> backgroundColors = EditorUtils.getColorList(BaseApplication.appContext, R.array.backgrounds);
                    colorAdapter.items.addAll(backgroundColors);
                    colorAdapter.notifyDataSetChanged();
                    colorAdapter.removeItem(0);
                    colorController.bind(colorHost, colorRecycler, colorAdapter, ViewUpdater.colorUpdater, DefaultColorProvider.INSTANCE, new ColorPickerSetListener(panel), null);
                    WheelPanel.attachWheel(panel.host, panel.translateXWheel, new BlurWheelListener(panel), ViewUpdater.colorUpdater);
                    WheelPanel.attachWheel(panel.host, panel.translateYWheel, new LineSpacingWheelListener(panel), ViewUpdater.colorUpdater);
                    WheelPanel.attachWheel(panel.host, panel.scaleXWheel, new XOffsetWheelListener(panel), ViewUpdater.colorUpdater);
                    WheelPanel.attachWheel(panel.host, panel.scaleYWheel, new YOffsetWheelListener(panel), ViewUpdater.colorUpdater);
                    WheelPanel.attachWheel(panel.host, panel.rotationWheel, new FrameWheelListener(panel), ViewUpdater.colorUpdater);
                    break;
                }
                default:
                    break;
            }

        }

        // On every call, including repeats, the active text is refreshed. dirty is true only for
        // PERSPECTIVE and false for every other tool, the renderer is refreshed and the panel is
        // synced through updateToolView.
        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
        if (f != null) {
            f.dirty = tool == TextTool.PERSPECTIVE;
            f.refreshRenderer();
            updateToolView(tool, f);
        }

    }

    /**
     * Highlights the tool in the strip, scrolls to it and stores it in the active text's
     * state.format.
     */
    public final void selectTool(int position) {
        toolAdapter.select(position, true);
        EditorUtils.scrollToItem(toolsRecycler, position);
        TextOverlay t = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
        if (t != null) {
            t.state.format = toolAdapter.getItem(position);
        }
    }

    /**
     * Closing goes through toggleTool with the current tool, which counts as a second tap and
     * hides the panel. The strip's height is saved before it is hidden, so getRecyclerHeight can
     * still report it.
     */
    public void hidePanel() {
        if (currentTool != null) {
            toggleTool(currentTool);
        }

        if (toolsRecycler.getVisibility() == View.VISIBLE) {
            savedPanelHeight = toolsRecycler.getHeight();
            toolsRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * With a gradient, the selected circle decides which stop changes. If selected is selected,
     * the first stop takes color and selected is repainted. Otherwise the second stop takes it and
     * unselected is repainted, and the angle is kept. With a solid fill the color covers the whole
     * text: changeAll routes through applyTextColor, which records an undo step, and otherwise the
     * range is set directly. A null f does nothing.
     */
    public final void applyColor(TextOverlay f, int color, boolean changeAll, CircleView selected, CircleView unselected) {
        if (f != null) {
            TextOverlayStyle stateref = f.state;
            if (stateref.hasGradient) {
                if (selected.isSelected()) {
                    selected.setFillColor(color);
                    selected.invalidate();
                    f.setGradient(new Gradient(color, stateref.getSecondGradientColor(), stateref.gradientDegree));
                } else {
                    unselected.setFillColor(color);
                    unselected.invalidate();
                    f.setGradient(new Gradient(stateref.getFirstGradientColor(), color, stateref.gradientDegree));
                }
            } else {
                selected.setFillColor(color);
                selected.invalidate();
                if (changeAll) {
                    applyTextColor(f, Integer.valueOf(color));
                } else {
                    f.setFillColorRange(color, 0, f.text.length());
                }

                // Example: picking color 0 on text without a stroke sets backgroundCleared and
                // adds a white width-1 stroke. Picking red next clears the whole stroke and the
                // flag.
                if (color == 0 && !stateref.hasStroke()) {
                    backgroundCleared = true;
                    f.setStrokeRange(-1, 1, 0, f.text.length());
                } else if (backgroundCleared) {
                    backgroundCleared = false;
                    f.clearStrokeRange(0, f.text.length());
                }
            }
        }

    }

    /**
     * Handles taps on the gradient toggle and the two color circles of the color panel. A tap on
     * any other view, or with no active text, does nothing.
     */
    public void handleColorClick(ImageView gradientToggle, EditorSeekBar gradientSeekBar, CircleView firstColorView, CircleView secondColorView, View clickedView) {
        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
        if (f == null) {
            return;
        }
        TextOverlayStyle state = f.state;
        if (clickedView == gradientToggle) {
            if (!state.hasGradient) {
                // The second stop is the current fill with its hue turned 40 degrees and its value
                // moved by 0.5 and wrapped. Example: hue 350 and value 0.8 give hue 30 and value
                // 0.3, and value 0.2 gives about 0.7. The gradient runs at 270 degrees and the
                // first circle is selected.
                int primaryColor = currentColor(f);
                float[] hsv = new float[3];
                Color.colorToHSV(primaryColor, hsv);
                hsv[0] = (hsv[0] + 40) % 360.0F;
                hsv[1] = hsv[1];
                hsv[2] = (hsv[2] + 0.5F) * 10 % 10 / 10.0F;
                int secondaryColor = Color.HSVToColor(hsv);
                gradientToggle.setSelected(true);
                gradientSeekBar.setVisibility(View.VISIBLE);
                firstColorView.setVisibility(View.VISIBLE);
                firstColorView.setFillColor(secondaryColor);
                firstColorView.setSelected(true);
                secondColorView.setSelected(false);
                f.setGradient(new Gradient(primaryColor, secondaryColor, 270));
                f.ensureOpaque();
            } else {
                // Turning the gradient off keeps the selected stop's color as a solid fill for the
                // whole text, through applyTextColor, and disables the gradient fill.
                int color = firstColorView.isSelected() ? state.getFirstGradientColor() : state.getSecondGradientColor();
                applyTextColor(f, Integer.valueOf(color));
                f.disableFill();
                firstColorView.setVisibility(View.GONE);
                gradientSeekBar.setVisibility(View.GONE);
                secondColorView.setFillColor(color);
                secondColorView.invalidate();
                secondColorView.setSelected(false);
                gradientToggle.setSelected(false);
            }
        } else if (clickedView == secondColorView) {
            // A first tap on an unselected circle only selects it. A tap on the already selected
            // circle opens a color panel whose picks go to applyColor with changeAll true.
            if (!secondColorView.isSelected()) {
                secondColorView.setSelected(true);
                firstColorView.setSelected(false);
            } else {
                int color = state.hasGradient ? state.getFirstGradientColor() : currentColor(f);
                View panel = ColorPanels.createColorPanel(color, secondColorView.getContext(), (c) -> {
                    applyColor(f, c, true, secondColorView, firstColorView);
                });
                ((ProjectEditor)host).overlayParent.addAnimatedView(panel, true);
            }
        } else if (clickedView == firstColorView) {
            if (!firstColorView.isSelected()) {
                firstColorView.setSelected(true);
                secondColorView.setSelected(false);
            } else {
                int color = state.getSecondGradientColor();
                View panel = ColorPanels.createColorPanel(color, firstColorView.getContext(), (c) -> {
                    applyColor(f, c, true, secondColorView, firstColorView);
                });
                ((ProjectEditor)host).overlayParent.addAnimatedView(panel, true);
            }
        }

    }

    /**
     * Sets the fill of the whole text, index 0 to its length, as one undo step. A null f is
     * ignored.
     */
    public final void applyTextColor(TextOverlay f, Integer color) {
        if (f == null) {
            return;
        }
        OverlayChangeAction action = ((ProjectEditor)host).sessionManager.recordChange(f);
        f.setFillColorRange(color, 0, f.text.length());
        action.setNewOverlay(f);
    }

    /**
     * While no tool is open, returns the container's layout height plus its top and bottom
     * padding, and 0 while a tool is open. Example: height 300 with padding 8 and 8 gives 316. The
     * strip tap listener calls this after toggleTool, so closing a tool reports the freed height.
     */
    public int getPanelHeight() {
        if (currentTool == null) {
            int heightDp = textToolContainer.getLayoutParams().height;
            int paddingTop = textToolContainer.getPaddingTop();
            int paddingBottom = textToolContainer.getPaddingBottom();
            return heightDp + paddingTop + paddingBottom;
        } else {
            return 0;
        }
    }

    /**
     * Reports height only while the strip is GONE: the saved height when positive, or else the
     * measured height. Example: savedPanelHeight 0 falls back to getMeasuredHeight. A visible
     * strip gives 0.
     */
    public int getRecyclerHeight() {
        if (toolsRecycler.getVisibility() == View.GONE) {
            return this.savedPanelHeight > 0 ? this.savedPanelHeight : toolsRecycler.getMeasuredHeight();
        } else {
            return 0;
        }
    }

    /**
     * Requests a layout only when the height actually changes, so repeated calls with the same
     * value cost nothing.
     */
    public final void setPanelHeight(int heightPx) {
        if (textToolContainer.getLayoutParams().height != heightPx) {
            textToolContainer.getLayoutParams().height = heightPx;
            textToolContainer.requestLayout();
        }
    }

    /**
     * Only the background tool, with a controller present, sizes the container to the space below
     * the strip, and then pins the controller. Other tools set toolViewHeight and unpin. Space at
     * or below 0 changes nothing. toggleTool calls this before it shows the container, so on first
     * open the container is still hidden. Example: taking minPanelHeight 74 and toolViewHeight
     * 200, a space of 150 is below 274, so the height becomes 350.
     */
    public final void adjustPanelHeight() {
        boolean adjustHeight = ((ProjectEditor)host).editorModel.listener != null && currentTool == TextTool.BACKGROUND;
        int bottomSpace;
        EditorOverlayController controller;
        if (adjustHeight) {
            bottomSpace = EditorUtils.getViewBottomOffset(toolsRecycler) - toolsRecycler.getHeight();
            if (bottomSpace <= 0) {
                return;
            }
            
            if (textToolContainer.getVisibility() != View.VISIBLE) {
                if (bottomSpace < minPanelHeight + toolViewHeight) {
                    setPanelHeight(bottomSpace + toolViewHeight);
                } else {
                    setPanelHeight(bottomSpace);
                }
            } else {
                setPanelHeight(bottomSpace);
            }

            controller = (EditorOverlayController)((ProjectEditor)host).editorModel.listener;
            controller.setPinned(true);
        } else if (((ProjectEditor)host).editorModel.listener != null) {
            setPanelHeight(toolViewHeight);
            controller = (EditorOverlayController)((ProjectEditor)host).editorModel.listener;
            controller.setPinned(false);
        }

    }

    public boolean hasSelectedTool() {
        return currentTool != null;
    }

    /**
     * Only redraws the editor view. The strip's tap listener calls it before it handles a tool.
     */
    public final void refreshView() {
        ((ProjectEditor)host).editorView.invalidate();
    }

    // Load filter values from texture.
    public void loadFilterValues(Map values) {
        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
        if (f != null) {
            // The filter array is read in the fixed order opacity, brightness, contrast,
            // saturation, hue and keyed by the adjust panel's radio ids. Nothing is written when
            // no text is active.
            int[] overlayValues = f.state.textureFilter;
            values.put(R.id.tool_opacity, overlayValues[0]);
            values.put(R.id.tool_brightness, overlayValues[1]);
            values.put(R.id.tool_contrast, overlayValues[2]);
            values.put(R.id.tool_saturation, overlayValues[3]);
            values.put(R.id.tool_hue, overlayValues[4]);
        }

    }

    /**
     * Sets the whole text's highlight to color combined with alpha by ColorUtils.blend. It records
     * no undo step itself, and the swatch tap and toggle paths wrap it in applyWithHistory.
     */
    public final void applyColorWithAlpha(TextOverlay f, Integer color, int alpha) {
        f.setHighlightColorRange(ColorUtils.blend(alpha, color), 0, f.text.length());
    }

    /**
     * Sets a stroke of color over the whole text as one undo step. Its callers here pass the
     * stroke width bar's progress as the second value.
     */
    public final void applyColorAlpha(TextOverlay f, Integer color, int alpha) {
        if (f != null) {
            OverlayChangeAction action = ((ProjectEditor)host).sessionManager.recordChange(f);
            f.setStrokeRange(color, alpha, 0, f.text.length());
            action.setNewOverlay(f);
        }
    }

    /**
     * Runs changeAction between recordChange and setNewOverlay, so everything it does to f is a
     * single undo step. With f null, changeAction is not run.
     */
    public final void applyWithHistory(TextOverlay f, Runnable changeAction) {
        if (f != null) {
            OverlayChangeAction action = ((ProjectEditor)host).sessionManager.recordChange(f);
            changeAction.run();
            action.setNewOverlay(f);
        }
    }

    /**
     * Opens a color picker at the tools strip's bottom offset, seeded with the selected swatch or
     * black. ColorSwatchListener receives a wrapOverlay action and the highlight controls. Does
     * nothing without an active text.
     */
    public void openColorPicker(ColorListAdapter fillColorAdapter, EditorSeekBar boldSeekBar, View pickerToggle, RecyclerView fillColorRecycler, View clickedView) {
        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
        if (f == null) {
            return;
        }

        OverlayChangeAction action = ((ProjectEditor)host).sessionManager.wrapOverlay(f);
        int initialColor = fillColorAdapter.getSelectedItem() != null ? fillColorAdapter.getSelectedItem() : Color.BLACK;
        EditorUtils.addColorPicker(host, EditorUtils.getViewBottomOffset(toolsRecycler), initialColor, new ColorSwatchListener(this, f, boldSeekBar, pickerToggle, action, fillColorAdapter, fillColorRecycler));
    }

    /**
     * The photo that the texture tool picked (request 8) is copied to a cache file, which becomes
     * the active text's texture file, as one undo step.
     */
    public void setTexturePhoto(String uri) {
        TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
        Context context = ((ProjectEditor)host).activity;
        // The cache file is chosen by StorageUtils from the cache directory and the uri. If
        // opening or copying the stream throws IOException, the error is reported and the texture
        // stays unchanged.
        File file = StorageUtils.getCacheFile(context.getCacheDir(), Uri.parse(uri));
        try {
            FileUtils.copyStream(context.getContentResolver().openInputStream(Uri.parse(uri)), new FileOutputStream(file));
        } catch (IOException e) {
            OverlayManager.reportError(e);
            return;
        }
        applyWithHistory(f, () -> f.setTexture(FileBackedBitmap.fromPath(file.getPath())));
        updateTextureView(f);
    }

    /**
     * Does nothing until the texture panel has been inflated. The add-photo button shows only
     * without a texture file, and remove, reset and adjust show only with one. An inflated adjust
     * panel is hidden every time.
     */
    public void updateTextureView(TextOverlay f) {
        View toolView = toolViews.get(TextTool.TEXTURE);
        if (toolView != null) {
            TexturePreview preview = (TexturePreview)toolView.findViewById(R.id.texture_preview);
            preview.setTextOverlay(f);
            boolean hasTexture = f.state.hasTextureFile();
            toolView.findViewById(R.id.btn_texture_photo).setVisibility(hasTexture ? View.GONE : View.VISIBLE);
            toolView.findViewById(R.id.texture_remove).setVisibility(hasTexture ? View.VISIBLE : View.GONE);
            toolView.findViewById(R.id.texture_reset).setVisibility(hasTexture ? View.VISIBLE : View.GONE);
            toolView.findViewById(R.id.preview_adjust_btn).setVisibility(!hasTexture ? View.GONE : View.VISIBLE);
            View adjustPanel = toolView.findViewById(R.id.preview_adjust);
            if (adjustPanel != null) {
                adjustPanel.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Handles the saved-styles list. ADD saves a clone of the active text in the background and
     * puts it first. DELETE removes a saved entry after confirmation. ITEM applies a saved style.
     * Missing arguments or a missing text end the call quietly.
     */
    public void onItemAction(TextStyleAdapter adapter, RecyclerView recycler, int position, ItemAction action, Object[] args) {
        if (action == ItemAction.ADD) {
            TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();

            if (f == null) {
                return;
            }

            TextOverlay copy = TextOverlay.cloneOverlay(f);
            // The save runs on BackgroundExecutors, and its success listener inserts the new entry
            // at position 0 and scrolls there. An empty result shows the gen_problem toast
            // instead.
            Tasks.call(BackgroundExecutors.executor, () -> EditorUtils.saveProject(copy, false)).addOnSuccessListener((result) -> {
                if (!TextUtils.isEmpty(result)) {
                    EditorUtils.FileEntry entry = new EditorUtils.FileEntry(copy, result);
                    adapter.items.add(0, entry);
                    adapter.notifyDataSetChanged();
                    recycler.scrollToPosition(0);
                } else {
                    EditorUtils.showToast(((ProjectEditor)host).activity, ((ProjectEditor)host).activity.getResources().getString(R.string.gen_problem), 0);
                }

            });
        } else if (action == ItemAction.DELETE) {
            if (args[0] == null) {
                return;
            }

            EditorUtils.FileEntry entry = (EditorUtils.FileEntry)args[0];
            MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(((ProjectEditor)host).activity, 0);
            alert.setTitle(R.string.gen_warning);
            alert.setMessage(R.string.gen_are_you_sure_delete);
            alert.setPositiveButton(R.string.gen_yes, (dialog, which) -> {
                String name = entry.name;
                // On yes, the entry's folder under the system directory is deleted recursively,
                // the entry is removed from the list and selectedPosition is reset to -1.
                FileUtils.deleteRecursive(new File(EditorUtils.getSystemDir(), name));
                adapter.selectedPosition = -1;
                adapter.items.remove(entry);
                adapter.notifyDataSetChanged();
            }).setNegativeButton(R.string.gen_no, null).show();
        } else if (action == ItemAction.ITEM) {
            ProjectEditor selected = (ProjectEditor)host;
            Sticker active = selected.editorModel.activeOverlay;
            if (args[0] == null) {
                return;
            }

            TextOverlay source = ((EditorUtils.FileEntry)args[0]).project;
            // The style is copied onto the active overlay only when it is a text visible at the
            // current presentation time. Otherwise the source is duplicated as a new overlay,
            // parented to the camera state, fitted to text_reset_size and recorded as a move to
            // the last index.
            boolean isTextActive = active instanceof TextOverlay && active.timeRange.contains(selected.editorView.presentationTime);
            if (isTextActive) {
                TextOverlay active_ = (TextOverlay)active;
                OverlayChangeAction action_ = ((ProjectEditor)host).sessionManager.recordChange(active_);
                // Applying the style happens between recordChange and setNewOverlay, so it undoes
                // as one step.
                TextOverlay.copyDraftState(source, active_, ((ProjectEditor)host).editorModel.projectDir);
                action_.setNewOverlay(active_);
            } else {
                TextOverlay newItem = (TextOverlay)selected.editorModel.duplicateOverlay(source);
                newItem.transform.parent = selected.editorModel.cameraState;
                EditorUtils.fitTextToSize( newItem, BaseApplication.appContext.getResources().getDimensionPixelSize(R.dimen.text_reset_size));
                ((ProjectEditor)host).sessionManager.recordMove(newItem, ((ProjectEditor)host).editorModel.overlays.size() - 1);
            }

        }
    }

    /**
     * Copies the overlay's current style into the tool's panel without firing its listeners. Most
     * tools return early when their panel was never inflated. The ranges and background tools
     * forward to their own editors.
     */
    public void updateToolView(TextTool tool, TextOverlay overlay) {
        OverlayManager.ManagerCallback listener = ((ProjectEditor)host).editorModel.listener;
        TextOverlay animationTarget;
        if (tool == TextTool.ANIMATION) {
            animationTarget = overlay;
        } else {
            animationTarget = null;
        }

        EditorActivity activity = ((EditorOverlayController)listener).activity;
        // The activity's animationOverlay is the overlay only while the animation tool is shown,
        // and it is reset to null for every other tool.
        if (animationTarget != activity.animationOverlay) {
            activity.animationOverlay = animationTarget;
        }
        switch (tool) {
            case TEXTURE:
                updateTextureView(overlay);
                return;
            default:
                break;
            case STROKE: {
                View view = toolViews.get(TextTool.STROKE);
                if (view == null) {
                    return;
                } else {
                    // The width is the level shared over the whole text, or the outline's
                    // lineCount. A result of -1 is shown as 10, so the bar and label both read 10.
                    int len = overlay.text.length();
                    view.findViewById(R.id.stroke_toggle).setSelected(!overlay.state.hasStroke());
                    int outlineWidth;
                    if (!overlay.hasOutline()) {
                        outlineWidth = overlay.state.stroke.sharedLevelIn(0, len);
                    } else {
                        outlineWidth = overlay.outline.lineCount;
                    }

                    if (outlineWidth == -1) {
                        outlineWidth = 10;
                    }

                    EditorSeekBar boldSeekBar = (EditorSeekBar)view.findViewById(R.id.seekBar_stroke_width);
                    TextView textOption = (TextView)view.findViewById(R.id.textView_stroke_width);
                    boldSeekBar.updateProgress(outlineWidth, false);
                    textOption.setText(String.valueOf(outlineWidth));
                    int strokeColor;
                    if (!overlay.hasOutline()) {
                        strokeColor = overlay.state.stroke.sharedValueIn(0, len);
                    } else {
                        strokeColor = overlay.outline.shadowMode;
                    }

                    RecyclerView rv = (RecyclerView)view.findViewById(R.id.recycler_color);
                    // A stroke color of Integer.MIN_VALUE clears the swatch selection instead of
                    // looking up a swatch.
                    if (strokeColor != Integer.MIN_VALUE) {
                        scrollToColor(ColorUtils.rgb(strokeColor), rv);
                    } else {
                        ((SelectableListAdapter)rv.getAdapter()).clearSelection();
                    }

                    return;
                }
            }
            case FORMAT: {
                View formatView = toolViews.get(TextTool.FORMAT);
                if (formatView == null) {
                    return;
                } else {
                    TextView fontSl = (TextView)formatView.findViewById(R.id.font_size);
                    fontSl.setText(String.valueOf(overlay.state.textSize.sizeAt(1)));
                    ImageButton alignBtn = (ImageButton)formatView.findViewById(R.id.btn_align);
                    if (!overlay.hasOutline()) {
                        alignBtn.setVisibility(View.VISIBLE);
                        int iconRes = R.drawable.ic_format_align_left_24dp;
                        switch (overlay.state.layoutAlignment) {
                            case ALIGN_CENTER:
                                iconRes = R.drawable.ic_format_align_center_24dp;
                                break;
                            case ALIGN_OPPOSITE:
                                iconRes = R.drawable.ic_format_align_right_24dp;
                                break;
                            case ALIGN_NORMAL:
                                iconRes = R.drawable.ic_format_align_left_24dp;
                        }

                        alignBtn.setImageResource(iconRes);
                    } else {
                        alignBtn.setVisibility(View.GONE);
                    }

                    View underlineBtn = formatView.findViewById(R.id.btn_underline);
                    if (!overlay.hasOutline()) {
                        underlineBtn.setVisibility(View.VISIBLE);
                        underlineBtn.setSelected(overlay.state.underline.isRangeSet(0, overlay.text.length()));
                    } else {
                        underlineBtn.setVisibility(View.GONE);
                    }

                    View strikethroughBtn = formatView.findViewById(R.id.btn_strikethrough);
                    if (!overlay.hasOutline()) {
                        strikethroughBtn.setVisibility(View.VISIBLE);
                        strikethroughBtn.setSelected(overlay.state.strikethrough.isRangeSet(0, overlay.text.length()));
                    } else {
                        strikethroughBtn.setVisibility(View.GONE);
                    }

                    formatView.findViewById(R.id.btn_italic).setSelected(overlay.state.italic.isRangeSet(0, overlay.text.length()));
                    formatView.findViewById(R.id.btn_bold).setSelected(overlay.state.bold.isRangeSet(0, overlay.text.length()));
                    FontItem textFont = overlay.state.fontInfo.uniformFontInfo(0, 1);
                    RecyclerView recycler = (RecyclerView)formatView.findViewById(R.id.font_recycler);
                    FontListAdapter adapter = (FontListAdapter)recycler.getAdapter();
                    // Matching depends on the font kind: user fonts by file name only, Google
                    // fonts by fontName, and others by equals. A Google font with an empty name,
                    // or no font at index 0, clears the selection.
                    if (textFont != null && adapter != null && (!textFont.isGoogle() || !TextUtils.isEmpty(textFont.fontName))) {
                        int index = -1;
                        List<FontItem> items = adapter.items;

                        for(int i = 0; i < items.size(); ++i) {
                            if (textFont.isUser() ? this.getFileName(textFont).equals(this.getFileName(items.get(i))) : (textFont.isGoogle() ? textFont.fontName.equals(items.get(i).fontName) : textFont.equals(items.get(i)))) {
                                index = i;
                                break;
                            }
                        }

                        if (index >= 0) {
                            adapter.select(index, true);
                            recycler.scrollToPosition(index);
                        } else {
                            adapter.clearSelection();
                        }
                    } else if (adapter != null) {
                        adapter.clearSelection();
                    }

                    return;
                }
            }
            case COLOR: {
                if (overlay == null) {
                    return;
                }

                View colorView1 = toolViews.get(TextTool.COLOR);
                if (colorView1 == null) {
                    return;
                }

                CircleView firstColor = (CircleView)colorView1.findViewById(R.id.first_color);
                CircleView secColor = (CircleView)colorView1.findViewById(R.id.second_color);
                ImageView gradientToggle = (ImageView)colorView1.findViewById(R.id.add_color);
                EditorSeekBar gradientSb = (EditorSeekBar)colorView1.findViewById(R.id.gradient_angle);
                boolean gradientEnabled = overlay.state.hasGradient;
                gradientToggle.setSelected(gradientEnabled);
                if (!gradientEnabled) {
                    secColor.setVisibility(View.GONE);
                    gradientSb.setVisibility(View.GONE);
                    firstColor.setFillColor(currentColor(overlay));
                    firstColor.invalidate();
                } else {
                    secColor.setVisibility(View.VISIBLE);
                    gradientSb.setVisibility(View.VISIBLE);
                    firstColor.setFillColor(overlay.state.getFirstGradientColor());
                    firstColor.invalidate();
                    secColor.setFillColor(overlay.state.getSecondGradientColor());
                    secColor.invalidate();
                }

                return;
            }
            case SPACING: {
                View spacingParent = toolViews.get(TextTool.SPACING);
                if (spacingParent == null) {
                    return;
                } else {
                    WheelView letterSpace = (WheelView)spacingParent.findViewById(R.id.letter_space_s);
                    WheelView lineSpace = (WheelView)spacingParent.findViewById(R.id.line_space_s);
                    // Example: letterSpace 20 sets the wheel to 10.01 and the label to 20. An
                    // outlined text hides the line spacing row and the justify button.
                    letterSpace.setProgress((float)overlay.state.letterSpace / 2.0F + 0.01F);
                    ((TextView)spacingParent.findViewById(R.id.lt_txt)).setText(String.valueOf(overlay.state.letterSpace));
                    if (overlay.hasOutline()) {
                        ((View)lineSpace.getParent()).setVisibility(View.GONE);
                    } else {
                        ((View)lineSpace.getParent()).setVisibility(View.VISIBLE);
                        lineSpace.setProgress((float)overlay.state.lineSpace / 2.0F + 0.01F);
                        ((TextView)spacingParent.findViewById(R.id.ln_txt)).setText(String.valueOf(overlay.state.lineSpace));
                    }

                    View justifyBtn = spacingParent.findViewById(R.id.btn_justify);
                    if (!overlay.hasOutline() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        justifyBtn.setVisibility(View.VISIBLE);
                        justifyBtn.setSelected(overlay.state.hasJustification());
                    } else {
                        justifyBtn.setVisibility(View.GONE);
                    }

                    return;
                }
            }
            case TEXT3D: {
                View text3dView = toolViews.get(TextTool.TEXT3D);
                if (text3dView == null) {
                    return;
                }

                EditorSeekBar xSeekBar = (EditorSeekBar)text3dView.findViewById(R.id.top_left);
                EditorSeekBar ySeekBar = (EditorSeekBar)text3dView.findViewById(R.id.top_right);
                EditorSeekBar scaleSeekBar = (EditorSeekBar)text3dView.findViewById(R.id.bottom_right);
                EditorSeekBar depthSeekBar = (EditorSeekBar)text3dView.findViewById(R.id.bottom_left);
                xSeekBar.updateProgress(overlay.state.rotationX, false);
                ySeekBar.updateProgress(overlay.state.rotationY, false);
                scaleSeekBar.updateProgress(overlay.state.tdDepth, false);
                scaleSeekBar.setText("" + overlay.state.tdDepth);
                depthSeekBar.updateProgress(overlay.state.tdDarkness, false);
                depthSeekBar.setText("" + overlay.state.tdDarkness);
                text3dView.findViewById(R.id.layer_tint_mode).setSelected(overlay.state.tdLayerTint);
                androidx.core.view.ViewCompat.setBackgroundTintList(text3dView.findViewById(R.id.color_picker), ColorStateList.valueOf(overlay.state.tdDColor));
                return;
            }
            case BEND: {
                View bendView = toolViews.get(TextTool.BEND);
                if (bendView == null) {
                    return;
                }

                EditorSeekBar bendSeekBar = (EditorSeekBar)bendView.findViewById(R.id.seekBar_bend);
                TextView bendText = (TextView)bendView.findViewById(R.id.textView_bend);
                // bendProgress is stored offset by 50 from the seek bar's -50..50 range. Example:
                // bendProgress 70 gives progress 20 and the label "+20", and 30 gives "-20".
                bendSeekBar.updateProgress(overlay.state.bendProgress - 50, false);
                int bend = overlay.state.bendProgress - 50;
                bendText.setText(bend > 0 ? "+" + bend : String.valueOf(bend));
                return;
            }
            case SHADOW: {
                View shadowView = toolViews.get(TextTool.SHADOW);
                if (shadowPanel != null && shadowView != null) {
                    TextOverlayStyle state = overlay.state;
                    // A stored shadow is matched against the swatches by equal RGB, or by a cached
                    // pair of swatch and shadow color. Swatch positions sit 2 below adapter
                    // positions. Example: item index 3 selects position 5. With no match, position
                    // 2 is selected and the RGB is added through addItem.
                    if (state.hasShadow) {
                        int shadowColor = state.shadowColor;
                        int rgb = ColorUtils.rgb(shadowColor);
                        Integer containsColor = null;
                        RecyclerView rv = shadowPanel.colorRecycler;
                        if (rv.getAdapter() instanceof PresetColorAdapter) {
                            PresetColorAdapter adapter = (PresetColorAdapter)shadowPanel.colorRecycler.getAdapter();
                            Iterator iterator = adapter.items.iterator();

                            while(iterator.hasNext()) {
                                Integer color = (Integer)iterator.next();
                                if (color == rgb || shadowPanel.presenter.binder.stateCache.containsKey(new androidx.core.util.Pair<>(color, shadowColor))) {
                                    containsColor = color;
                                    break;
                                }
                            }

                            // Color items start at adapter position 2
                            int index;
                            if (containsColor != null) {
                                index = adapter.items.indexOf(containsColor) + 2;
                                adapter.select(index, false);
                                shadowPanel.colorRecycler.scrollToPosition(index);
                            } else {
                                adapter.select(2, false);
                                adapter.addItem(rgb, 0);
                                shadowPanel.colorRecycler.scrollToPosition(2);
                            }
                        }
                    } else {
                        ((SelectableListAdapter)shadowPanel.colorRecycler.getAdapter()).clearSelection();
                    }

                    shadowPanel.syncSeekBars(overlay);
                    return;
                }

                return;
            }
            case STYLING: {
                View opacityParent = toolViews.get(TextTool.STYLING);
                if (opacityParent == null) {
                    return;
                } else {
                    EditorSeekBar boldSeekBar = (EditorSeekBar)opacityParent.findViewById(R.id.seekBar_opacity);
                    TextView textOption = (TextView)opacityParent.findViewById(R.id.textView_opacity);
                    boldSeekBar.updateProgress(overlay.state.opacity, false);
                    // The percentage uses integer division: opacity 128 gives 12800 / 255 = 50,
                    // shown as "50 %".
                    textOption.setText(overlay.state.opacity * 100 / 255 + " %");
                    return;
                }
            }
            case HIGHLIGHT: {
                View highlightView = toolViews.get(TextTool.HIGHLIGHT);
                if (highlightView == null) {
                    return;
                } else {
                    int len = overlay.text.length();
                    highlightView.findViewById(R.id.highlight_toggle).setSelected(!overlay.state.hasHighlight());
                    int highlightColor;
                    if (!overlay.hasOutline()) {
                        highlightColor = overlay.state.highlightColor.uniformColor(0, len);
                    } else {
                        highlightColor = overlay.outline.colorIndex;
                    }

                    // The alpha comes from the highlight color, or is 255 when the color is
                    // EMPTY_COLOR. Example: alpha 204 gives the label 80.
                    int alpha = 255;
                    if (highlightColor != ColorRanges.EMPTY_COLOR) {
                        alpha = Color.alpha(highlightColor);
                    }

                    EditorSeekBar boldSeekBar = (EditorSeekBar)highlightView.findViewById(R.id.seekBar_highlight_opacity);
                    TextView textOption = (TextView)highlightView.findViewById(R.id.textView_highlight_opacity);
                    boldSeekBar.updateProgress(alpha, false);
                    textOption.setText(String.valueOf(alpha * 100 / 255));
                    int rgb = ColorUtils.rgb(highlightColor);
                    RecyclerView rv = (RecyclerView)highlightView.findViewById(R.id.recycler_color);
                    if (highlightColor != ColorRanges.EMPTY_COLOR) {
                        scrollToColor(rgb, rv);
                    } else {
                        ((SelectableListAdapter)rv.getAdapter()).clearSelection();
                    }

                    return;
                }
            }
            case RANGES:
                // Rebinds the range editor to this overlay with the range type it already had.
                rangesTool.bind(overlay, rangesTool.rangeType);
                return;
            case ANIMATION:
                // The animation panel is retargeted only after it has been inflated.
                if (toolViews.containsKey(TextTool.ANIMATION)) {
                    animationTool.setTarget(overlay);
                }
                return;
            case BACKGROUND:
                shapeTool.applyState(overlay);
        }

    }

    /**
     * Returns the text after the last '/', or "" for a null path. Example: "/fonts/A.ttf" gives
     * "A.ttf". A path ending in '/' or without any '/' is returned whole.
     */
    public final String getFileName(FontItem info) {
        String path = info.filePath;
        if (path == null) {
            path = "";
        }

        int idx = path.lastIndexOf("/") + 1;
        if (idx > 0 && idx < path.length()) {
            path = path.substring(idx);
        }

        return path;
    }

    /**
     * Every tap scrolls to the tapped item, but callback runs only while a text is active.
     */
    public final void setupRecycler(RecyclerView recycler, BaseListAdapter adapter, ItemSelectListener callback) {
        recycler.setItemAnimator(null);
        adapter.listener = (position, action, args) -> {
            TextOverlay f = ((ProjectEditor)host).editorModel.getActiveTextOverlay();
            if (f != null) {
                callback.onItemSelected(f, position);
            }

            EditorUtils.scrollToItem(recycler, position);
        };
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new SpeedScrollLinearLayoutManager(((ProjectEditor)host).activity, 0, false));
    }

    /**
     * Tapping the open tool closes it: its panel hides, the strip selection clears and currentTool
     * becomes null. Any other tool replaces the open panel. While a panel is open, the strip
     * adapter is switched to the disabled state. The caller must have inflated the tool through
     * showToolView first, because toolView is used without a null check.
     */
    public final void toggleTool(TextTool tool) {
        View toolView = toolViews.get(tool);
        if (tool != currentTool) {
            toolView.setVisibility(View.VISIBLE);
            View previousView = currentTool != null ? toolViews.get(currentTool) : null;
            if (previousView != null) {
                previousView.setVisibility(View.GONE);
            }

            currentTool = tool;
        } else {
            toolView.setVisibility(View.GONE);
            toolAdapter.clearSelection();
            currentTool = null;
        }

        adjustPanelHeight();
        if (hasSelectedTool()) {
            textToolContainer.setVisibility(View.VISIBLE);
            toolAdapter.setEnabledState(false);
        } else {
            textToolContainer.setVisibility(View.GONE);
            toolAdapter.setEnabledState(true);
        }
    }

    /**
     * Starts the same photo picker, request 8, as the add-photo button.
     */
    public final void openTutorial() {
        StorageUtils.startPicker(((ProjectEditor)host).activity, 1, 8, "");
    }

    /**
     * Callback that setupRecycler calls with the active text and the tapped position. It never
     * runs while no text is active.
     */
    public interface ItemSelectListener {
        void onItemSelected(TextOverlay overlay, int position);
    }
}
