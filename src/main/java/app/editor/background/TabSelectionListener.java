/*
 * Drives the background panel's tabs. Selecting a tab shows the matching child of layout, shows
 * media_control only on tab 0, and sets glView's background scale mode. That mode is off for tabs
 * 0 and 1 and on for every later tab. The photo tab (2) builds its thumbnail adapter on first use,
 * loads recent images off the UI thread and restores the current media's image and blur. Any tab
 * past 2 sets up the SELF blur controls each time it is selected.
 */
package app.editor.background;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.velvavo.glsurface.BackgroundT;
import com.velvavo.project.MediaData;
import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;
import com.velvavo.views.MyRadioGroup;
import com.google.android.material.tabs.TabLayout;
import com.solsavex.addtext.ui.EditorSeekBar;

import app.editor.color.EmptyTabSelectedListener;
import app.editor.StorageUtils;

public class TabSelectionListener extends EmptyTabSelectedListener {
    public final BackgroundTool editor;
    public final FrameLayout layout;

    public TabSelectionListener(BackgroundTool editor, FrameLayout layout) {
        this.editor = editor;
        this.layout = layout;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting tab 0 never shows the apply-all button; other tabs pass their position as
        // the index.
        if (tab.getPosition() != 0)
            editor.showApplyAllButton(tab.getPosition());
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        editor.secondaryView.findViewById(R.id.media_control).setVisibility(
                tab.getPosition() == 0 ? View.VISIBLE : View.GONE
        );
        if (tab.getPosition() == 0) {
            BackgroundTool.showOnlyChild(editor, layout, R.id.crop_scroll_view);
            editor.glView.setBackgroundScaleMode(false);
        } else if (tab.getPosition() == 1) {
            BackgroundTool.showOnlyChild(editor, layout, R.id.backgrounds_p);
            editor.glView.setBackgroundScaleMode(false);
        } else if (tab.getPosition() == 2) {
            BackgroundTool.showOnlyChild(editor, layout, R.id.background_photos);
            editor.glView.setBackgroundScaleMode(true);
            // editor.thumbs acts as a first-time flag, so the wiring below runs once per editor.
            // Later visits only clear the selection when the media no longer has an image
            // background.
            if (editor.thumbs == null) {
                // The 40 dp thumbnail size and 10 dp margin are converted to pixels for the
                // adapter.
                final int thumbSize = StorageUtils.dpToPx(App.appContext, 40.0F);
                int margin = StorageUtils.dpToPx(App.appContext, 10.0F);
                RecyclerView images = editor.secondaryView.findViewById(R.id.backgrounds_i);
                EditorSeekBar blurSeekBar = (EditorSeekBar) editor.secondaryView.findViewById(R.id.photo_blur);
                // The radio group is found through the parent of the p_clamp view and cast to
                // MyRadioGroup.
                MyRadioGroup rg = (MyRadioGroup) editor.secondaryView.findViewById(R.id.p_clamp)
                        .getParent();
                rg.setAlsoChangeSelectedState(true);

                editor.thumbs =
                        new BackgroundAdapter(editor, margin, rg, thumbSize);
                // When the adapter reports a mode change, the blur bar and radio group are brought
                // in line through editor.updateControls.
                editor.thumbs.selectionListener = mode ->
                                editor.updateControls(blurSeekBar, rg, mode);
                images.setAdapter(editor.thumbs);
                // With no item animator, selection changes redraw without change animations.
                images.setItemAnimator(null);
                images.setLayoutManager(new LinearLayoutManager(App.appContext,
                        RecyclerView.HORIZONTAL, false));

                final Context context = App.appContext;

                // Loads up to 50 recent images; editor.onMediaChanged receives the result.
                Task task = Task.call(() -> StorageUtils.loadRecentImages(50, context), Task.BACKGROUND_EXECUTOR);
                // onSuccess with the UI executor hands the loaded list to editor.onMediaChanged on
                // the main thread, and only after the load finished without error.
                Continuation onLoaded = result -> editor.onMediaChanged(result);
                task.onSuccess(onLoaded, Task.UI_THREAD_EXECUTOR);
                MediaData data = editor.projectData.getCurrentMedia();
                // If the current media already uses an image background, item 1 is selected, and
                // the stored info and blur value are restored onto the adapter and the bar.
                if (data.doesBackgroundTypeMatch(BackgroundT.IMAGE_BITMAP)) {
                    editor.thumbs.select(1, true);
                    editor.thumbs.setSelectedInfo(data.rootBackground().getInfo(), 0);
                    blurSeekBar.setProgress(data.rootBackground().getBlur());
                } else {
                    editor.thumbs.clearSelection();
                }

                images.addItemDecoration(new SpacingDecoration(editor));
                rg.setOnCheckedChangeListener((group, id) ->
                        editor.onModeChecked(group, id));
                // From here on the photo blur bar reports through PhotoSeekDelegate, which reads
                // the image selected in editor.thumbs.
                blurSeekBar.setDelegate(new PhotoSeekDelegate(editor, BackgroundT.IMAGE_BITMAP, blurSeekBar));
                editor.secondaryView.findViewById(R.id.photo_tr_reset)
                        .setOnClickListener(editor::onImageClick);
            } else if (!editor.projectData.getCurrentMedia().
                    doesBackgroundTypeMatch(BackgroundT.IMAGE_BITMAP)) {
                editor.thumbs.clearSelection();
            }
        } else {
            // Every position above 2 lands here and shows the blur settings for the SELF
            // background.
            editor.glView.setBackgroundScaleMode(true);
            BackgroundTool.showOnlyChild(editor, layout, R.id.blur_settings);
            setupSelfBlur(layout.findViewById(R.id.blur_settings));
        }
    }

    /**
     * Runs on each selection of the blur tab and installs a fresh delegate each time. With no
     * current media it returns early and leaves the bar and reset button as they were.
     */
    private void setupSelfBlur(View v) {
        MediaData currentMedia = editor.projectData.getCurrentMedia();
        if (currentMedia == null) return;

        EditorSeekBar blurBar = v.findViewById(R.id.blur_seekbar);
        // The bar takes the stored blur only when the current background is SELF; otherwise it
        // keeps its previous value.
        if (currentMedia.doesBackgroundTypeMatch(BackgroundT.SELF)) {
            blurBar.updateProgress(currentMedia.rootBackground().getBlur(), false);
        }

        blurBar.setDelegate(new SelfBlurListener(editor, BackgroundT.SELF, blurBar));
        v.findViewById(R.id.self_tr_reset).setOnClickListener(editor::onSelfClick);
    }
}
