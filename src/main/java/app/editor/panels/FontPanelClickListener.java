/*
 * Opens the bottom font-list panel for the active text overlay. The click is ignored when
 * EditorUtils reports the editor as locked or when there is no active text overlay. The panel is
 * built only while the shared AnimCache has no adapter. It gets a fresh FontListAdapter over the
 * current font list, wired to the category, language, style and custom-font controls. Small array
 * boxes and the filter object are the state shared between those controls, the scroll listener and
 * the detach listener. The finished view is sized to the tools area and added as an animated view
 * of the editor.
 */
package app.editor.panels;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DividerItemDecoration;

import app.editor.ProjectEditor;
import com.velvavo.videoeditor.R;
import app.core.CacheManager;
import app.ui.colorpicker.LanguageBlocks;
import app.overlay.text.TextOverlay;
import app.editor.overlay.EditorUtils;
import app.font.FontItem;
import app.font.FontListAdapter;
import app.fontpicker.FontFilter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Click listener that opens the font panel at the first visible position of the
 * current font list, or at the top after a category change.
 */
public class FontPanelClickListener implements View.OnClickListener {

    public final TextToolsPanel owner;
    public final RecyclerView recyclerView;
    public final FontListAdapter adapter;

    public FontPanelClickListener(TextToolsPanel owner, RecyclerView rv, FontListAdapter adapter) {
        this.owner = owner;
        this.recyclerView = rv;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (!EditorUtils.isUnlocked()) return;
        TextOverlay sticker = ((ProjectEditor) owner.host).editorModel.getActiveTextOverlay();
        if (sticker == null) return;
        int scrollPos = 0;
        // A non-String tag, or no tag, is treated as an empty tag.
        String tag = v.getTag() instanceof String ? (String) v.getTag() : "";
        if ("category_change".equals(tag)) {
            // The marker is cleared as soon as it is read, so only the first click after a
            // category change opens the list at the top. The other branch requires a
            // LinearLayoutManager.
            v.setTag(null);
        } else {
            scrollPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        AnimCache itemCache = owner.fontOptions;
        String text = sticker.text;
        List<FontItem> fonts = adapter.items;
        FontFilter filters = owner.fontCategories;

        // callback: apply a font to the whole text of the overlay
        FontApplyCallback addFontCallback = new FontApplyCallback(this) {
            @Override
            public void apply(TextOverlay overlay, FontItem item) {
                // The font covers the range from 0 to the text length, so it applies to the whole
                // text.
                overlay.setFontRange(item, 0, overlay.text.length());
            }
        };

        View panel;
        // While an adapter is cached, panel stays null and the click adds nothing.
        if (itemCache.adapter != null) {
            panel = null;
        } else {
            if (itemCache.autoOpen) {
                itemCache.autoOpen = false;
                // The flag is cleared both in memory and in the preferences, so auto-open stays
                // off on later launches too.
                CacheManager.getPrefs().edit().putBoolean("fonts_auto_open", false).apply();
            }

            androidx.appcompat.app.AppCompatActivity act = ((ProjectEditor) itemCache.host).activity;
            // These single-element arrays act as mutable boxes shared by the refresher, the detach
            // listener and the scroll listener. savedScrollPos starts at -1.
            boolean[] categoryChanged = {false};
            int[] savedScrollPos = {-1};
            Map languages = LanguageBlocks.languageCodes();
            // This is a snapshot of the category flags taken before the user changes anything. The
            // type-change listener and the style picker both get it.
            boolean[] prevState = Arrays.copyOf(filters.categoryEnabled, filters.categoryEnabled.length);
            View panelView = LayoutInflater.from(act).inflate(R.layout.fonts_semi_full, null);
            RadioGroup typeChooser = panelView.findViewById(R.id.category_group);
            FrameLayout emptyContainer = panelView.findViewById(R.id.empty_container);
            View addFontLbl = panelView.findViewById(R.id.add_custom_fonts);
            View btnIndicator = panelView.findViewById(R.id.filters_parent);
            TextView switchLanguage = btnIndicator.findViewById(R.id.g_fonts_lan);

            // Only the first font is checked. An empty list or a non-Google first font hides the
            // filter bar, and the custom-font label appears only when the filter is custom.
            if (fonts.isEmpty() || !fonts.get(0).isGoogle()) {
                if (filters.isCustom()) {
                    addFontLbl.setVisibility(View.VISIBLE);
                }
                btnIndicator.setVisibility(View.GONE);
            }

            if (filters.filterType != null) {
                String language = (String) ((HashMap) languages).get(filters.filterType);
                // The label changes only when the filter type maps to a non-empty language name;
                // otherwise it keeps its layout text.
                if (!TextUtils.isEmpty(language)) {
                    switchLanguage.setText(language);
                    switchLanguage.setSelected(true);
                }
            }

            RecyclerView newFontsPanel = panelView.findViewById(R.id.fonts_rv);
            // The value 1 is DividerItemDecoration.VERTICAL, which draws a divider between rows.
            newFontsPanel.addItemDecoration(new DividerItemDecoration(act, 1));
            newFontsPanel.setLayoutManager(new LinearLayoutManager(act));
            // Storing the adapter in the cache is what makes later clicks skip this branch.
            itemCache.adapter = new FontListAdapter(itemCache.host, true, text);
            itemCache.adapter.setItems(fonts);
            // The new list shows the same fonts, so the first visible position from the old list
            // opens the panel at the same row.
            newFontsPanel.scrollToPosition(scrollPos);
            newFontsPanel.setAdapter(itemCache.adapter);
            // The action and vars arguments are ignored. The item at the given index is always
            // applied to the whole text through addFontCallback.
            itemCache.adapter.listener = (varindex, action, vars) -> itemCache.handleFontAction(addFontCallback, itemCache.adapter.getItem(varindex), varindex, true);

            AnimCache cache = itemCache;

            // callback handed to the filter controls of the panel
            AnimCache.Refresher refresher = new OverlayRefresher(cache, categoryChanged, newFontsPanel, filters, addFontLbl, emptyContainer, act, btnIndicator, switchLanguage);

            // add empty state view if no results
            if (itemCache.adapter.isEmpty()) {
                // The empty view's action clears the filters and rebuilds the list through the
                // refresher.
                emptyContainer.addView(AnimCache.createEmptyView(act, filters, () -> AnimCache.clearFilters(filters, refresher)));
            }

            View defaultSortOption = panelView.findViewWithTag(filters.sortType.tag);
            // The radio button whose tag matches the current sort type is checked. If none
            // matches, no button is checked.
            if (defaultSortOption != null) typeChooser.check(defaultSortOption.getId());
            typeChooser.setOnCheckedChangeListener(new FontTypeChangeListener(itemCache, btnIndicator, prevState, emptyContainer, act, filters, panelView, refresher));
            itemCache.adapter.pendingAction = new PremiumCheckRunnable(typeChooser);
            panelView.addOnAttachStateChangeListener(new DetachRestoreListener(itemCache, addFontCallback, categoryChanged, savedScrollPos, panelView));

            int startDotId = R.id.g_fonts_style;
            View styleSelector = btnIndicator.findViewById(startDotId);
            ImageView filterButton = btnIndicator.findViewById(R.id.filters_toggle);
            filterButton.setOnClickListener(v2 -> {
                AnimCache.toggleFilters(btnIndicator, filterButton, v2);
            });
            newFontsPanel.addOnScrollListener(new PanelScrollListener(itemCache, filters, addFontLbl, btnIndicator, savedScrollPos));
            androidx.appcompat.app.AppCompatActivity finalAct = act;
            switchLanguage.setOnClickListener(v2 -> {
                AnimCache.showLanguagePicker(finalAct, filters, refresher, languages, switchLanguage, v2);
            });
            styleSelector.setOnClickListener(v2 -> AnimCache.showStylePicker(finalAct, prevState, filters, refresher, v2));
            addFontLbl.setOnClickListener(v2 -> AnimCache.showCustomFonts(finalAct, filters, refresher, v2));
            panel = panelView;
        }

        if (panel != null) {
            ProjectEditor editor = ((ProjectEditor) owner.host);
            // The panel is tagged and sized here: full width, as high as the tools list is from the bottom, pinned to the
            // bottom.
            panel.setTag("don_t_close");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    EditorUtils.getViewBottomOffset(owner.toolsRecycler));
            params.gravity = Gravity.BOTTOM;
            panel.setLayoutParams(params);
            editor.overlayParent.addAnimatedView(panel, true);
        }
    }
}
