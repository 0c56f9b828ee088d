package app.editor.panels;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.core.CacheManager;
import app.editor.ProjectEditor;
import app.editor.overlay.EditorHost;
import app.fontpicker.FontCategory;
import app.fontpicker.FontFilter;
import app.overlay.text.TextOverlay;
import com.velvavo.videoeditor.R;
import app.font.FontItem;
import app.font.FontListAdapter;
import app.font.FontUtils;
import app.font.GoogleFontsManager;

/**
 * State and helpers of the full-screen font panel of the text tools: the adapter of the open
 * panel (null while it is closed), the one-time auto-open flag, and the filter controls
 * (language, style categories, custom fonts).
 */
public class AnimCache {

    /** Told when the panel's font list must be rebuilt from the filter. */
    public interface Callback {
        void refresh();
    }

    /** Refresh callback of one open panel. */
    public interface Refresher extends Callback {
    }

    public final EditorHost host;
    /** Adapter of the open panel; null while no panel is shown. */
    public FontListAdapter adapter;
    /** Opens the panel once by itself on the first font pick; stored in "fonts_auto_open". */
    public boolean autoOpen;

    public AnimCache(ProjectEditor editor) {
        this.host = editor;
        this.autoOpen = CacheManager.getPrefs().getBoolean("fonts_auto_open", true);
    }

    /**
     * Downloads the Google font list when the stored one is missing or old, then loads it into the
     * cache. Does network and disk work, so it runs off the main thread (see ReloadCallable).
     */
    public static void reload() {
        GoogleFontsManager.downloadFontList();
        FontUtils.getGoogleFonts();
    }

    /** Runs the action unless the activity is gone or finishing. */
    public static void perform(AppCompatActivity activity, Runnable action) {
        if (activity != null && !activity.isFinishing()) {
            action.run();
        }
    }

    /**
     * Applies a font picked in the panel to the whole active text as one history step and marks
     * it selected in the panel list.
     */
    public void handleFontAction(FontApplyCallback callback, FontItem font, int position, boolean apply) {
        TextOverlay overlay = ((ProjectEditor) host).editorModel.getActiveTextOverlay();
        if (overlay == null || font == null) {
            return;
        }
        if (apply) {
            app.history.OverlayChangeAction action = ((ProjectEditor) host).sessionManager.recordChange(overlay);
            callback.apply(overlay, font);
            action.setNewOverlay(overlay);
        }
        if (adapter != null) {
            adapter.select(position, false);
        }
    }

    /** A message for a filter with no fonts; tapping it clears the filters. */
    public static View createEmptyView(AppCompatActivity activity, FontFilter filters, Runnable onClear) {
        TextView view = new TextView(activity);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        view.setGravity(Gravity.CENTER);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(R.string.fonts_no_match);
        view.setOnClickListener(v -> onClear.run());
        return view;
    }

    /** Enables every style category, drops the language filter and refreshes. */
    public static void clearFilters(FontFilter filters, Refresher refresher) {
        Arrays.fill(filters.categoryEnabled, true);
        filters.filterType = null;
        filters.filteredFonts = null;
        refresher.refresh();
    }

    /** Shows or hides the filter controls next to the toggle button. */
    public static void toggleFilters(View filterBar, ImageView toggle, View clicked) {
        boolean show = !toggle.isSelected();
        toggle.setSelected(show);
        if (filterBar instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) filterBar;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child != toggle) {
                    child.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Lets the user narrow the list to one script. The first entry removes the language filter.
     */
    public static void showLanguagePicker(AppCompatActivity activity, FontFilter filters, Refresher refresher,
                                          Map languages, TextView label, View anchor) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        List<FontCategory> categories = new ArrayList<>(GoogleFontsManager.languageCategories);
        menu.getMenu().add(Menu.NONE, 0, 0, R.string.fonts_all_languages);
        for (int i = 0; i < categories.size(); i++) {
            Object code = languages.get(categories.get(i));
            String title = code != null ? code.toString() : categories.get(i).tag;
            menu.getMenu().add(Menu.NONE, i + 1, i + 1, title);
        }
        menu.setOnMenuItemClickListener(item -> {
            int index = item.getItemId() - 1;
            if (index < 0) {
                filters.filterType = null;
                filters.filteredFonts = null;
                label.setText(R.string.fonts_all_languages);
                label.setSelected(false);
            } else {
                filters.setFilterType(categories.get(index));
                label.setText(item.getTitle());
                label.setSelected(true);
            }
            refresher.refresh();
            return true;
        });
        menu.show();
    }

    /**
     * Lets the user switch style categories on and off. The list is rebuilt only when the choice
     * differs from the state kept in previous, which is then updated.
     */
    public static void showStylePicker(AppCompatActivity activity, boolean[] previous, FontFilter filters,
                                       Refresher refresher, View anchor) {
        String[] names = FontFilter.categoryNames.toArray(new String[0]);
        boolean[] checked = Arrays.copyOf(filters.categoryEnabled, filters.categoryEnabled.length);
        new AlertDialog.Builder(activity)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    System.arraycopy(checked, 0, filters.categoryEnabled, 0, checked.length);
                    if (!Arrays.equals(previous, filters.categoryEnabled)) {
                        System.arraycopy(filters.categoryEnabled, 0, previous, 0,
                                Math.min(previous.length, filters.categoryEnabled.length));
                        refresher.refresh();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Opens the device font search; when it closes, the current sort is reloaded so imported
     * fonts appear.
     */
    public static void showCustomFonts(AppCompatActivity activity, FontFilter filters, Refresher refresher, View anchor) {
        SearchFontFragment fragment = new SearchFontFragment();
        fragment.detachCallback = () -> {
            filters.setSortType(filters.sortType);
            refresher.refresh();
        };
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }
}
