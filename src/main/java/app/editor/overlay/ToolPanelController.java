/*
 * Builds the horizontal tool strip for the active bitmap layer and shows one tool panel at a time
 * in a shared container, filling it from the layer's current values. A click on a tool with a
 * layout runs showTool, which inflates and binds the panel on first use and applies the tool to
 * the active media. It then runs selectTool, which highlights the item, scrolls to it and records
 * the tool on the layer. Next, toggleTool opens or closes the panel, and the resulting heights go
 * to EditorOverlayController. selectedTool is the shared state that hide() and toggleTool read.
 */
package app.editor.overlay;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsavex.addtext.ui.EditorSeekBar;
import com.solsavex.common.ui.recycleview.SpeedScrollLinearLayoutManager;

import app.core.BaseApplication;
import com.velvavo.videoeditor.R;
import app.editor.EditorOverlayController;
import app.editor.ProjectEditor;
import app.editor.panels.AnimPanel;
import app.editor.panels.BadgeAdapter;
import app.editor.panels.TextToolsPanel;
import app.overlay.text.BitmapLayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ToolPanelController {
    public AnimPanel animPanel;
    public EditorHost host;
    public View toolsView;
    public ViewGroup panelContainer;
    /**
     * Inflated panels are cached per tool, so each layout is inflated, added to the container and
     * given its listeners only once.
     */
    public Map<QuickTool, View> panels = new HashMap<>();
    /**
     * Fixed height read from a dimension resource when the controller is built.
     */
    public final int defaultPanelHeight;
    /**
     * Tool whose panel is currently open, or null when none is open; toggleTool is the only method
     * that changes it.
     */
    public QuickTool selectedTool;
    public final OverlayController overlayController;
    public BadgeAdapter<QuickTool> toolAdapter;
    public RecyclerView toolsRecycler;

    public ToolPanelController(EditorHost editorHost) {
        this.host = editorHost;
        toolsView = ((ProjectEditor) this.host).findView(R.id.bitmap_tools);
        panelContainer = (ViewGroup) ((ProjectEditor) this.host).findView(R.id.bitmap_tool_container);
        defaultPanelHeight = ((ProjectEditor) this.host).activity.getResources().getDimensionPixelSize(R.dimen.tool_view_height);
        overlayController = new OverlayController((ProjectEditor) this.host);
        animPanel = new AnimPanel((ProjectEditor) this.host);

        toolsRecycler = toolsView.findViewById(R.id.bitmap_tools_recycler);
        // The tools are laid out as a single horizontal row.
        toolsRecycler.setLayoutManager(new SpeedScrollLinearLayoutManager(((ProjectEditor) host).activity, LinearLayoutManager.HORIZONTAL, false));
        toolAdapter = new BadgeAdapter<>();
        // The strip offers exactly these three tools, in this order; the adapter is notified
        // before any click can arrive.
        Collections.addAll(toolAdapter.items, QuickTool.ANIMATION, QuickTool.STYLING, QuickTool.POSITION);
        toolAdapter.notifyDataSetChanged();
        toolAdapter.listener = (position, holder, payloads) -> {
            String tag;
            QuickTool tool = toolAdapter.getItem(position);
            // Tools that declare a panel layout open or close their panel. Tools with a panelRes
            // of -1 are only selected in the list.
            if (tool.panelRes != -1) {
                // 1. Prepare the panel of the clicked tool
                showTool(tool);
                // 2. Select the clicked tool in the list
                selectTool(position);
                // 3. Toggle the panel's visibility
                toggleTool(tool);

                ((EditorOverlayController) ((ProjectEditor) host).editorModel.listener)
                        .updateValue(
                                getRecyclerHeight(),
                                getPanelHeight(),
                                false);
            } else {
                // With no panel to toggle, selecting the item is the only visible effect.
                selectTool(position);

                tag = tool.name();
                BitmapLayer activeMedia = ((ProjectEditor) host).editorModel.getActiveMedia();
                Bundle bundle = new Bundle();

                String canvasType;
                if (activeMedia == null) {
                    canvasType = "null";
                } else if (activeMedia.resourceId != -1) {
                    canvasType = "Sticker";
                } else {
                    canvasType = "Bitmap";
                }
                bundle.putString("", canvasType);
                bundle.putString("", tag);
                Context context = BaseApplication.appContext;
            }
        };

        toolsRecycler.setAdapter(toolAdapter);
        // Without an item animator, selection changes redraw immediately instead of animating.
        toolsRecycler.setItemAnimator(null);
    }

    /**
     * Calling toggleTool with the already selected tool takes its close branch, which hides the
     * panel and clears the list selection. After that the strip itself is hidden.
     */
    public void hide() {
        QuickTool tool = selectedTool;
        if (tool != null) {
            toggleTool(tool);
        }

        if (toolsRecycler.getVisibility() == View.VISIBLE) {
            toolsRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Besides highlighting and scrolling, this stores the tool as the active layer's layerMode, so
     * the layer keeps its last chosen tool. Without an active layer, only the list changes.
     */
    public final void selectTool(int position) {
        toolAdapter.select(position, true);
        EditorUtils.scrollToItem(toolsRecycler, position);

        BitmapLayer activeMedia = ((ProjectEditor) host).editorModel.getActiveMedia();
        if (activeMedia != null) {
            activeMedia.imageStyle.layerMode = toolAdapter.getItem(position);
        }
    }

    /**
     * Points the activity's selectedOverlay at the media only for ANIMATION; every other tool sets
     * it to null. It then copies the media's values into the already inflated panel of that tool.
     */
    public void applyTool(BitmapLayer media, QuickTool tool) {
        OverlayManager.ManagerCallback listener = ((ProjectEditor) host).editorModel.listener;
        BitmapLayer selectedOverlay = tool == QuickTool.ANIMATION ? media : null;

        EditorOverlayController editorOverlayController = (EditorOverlayController) listener;
        if (selectedOverlay != editorOverlayController.activity.selectedOverlay) {
            editorOverlayController.activity.selectedOverlay = selectedOverlay;
        }

        // Cases follow the declaration order of QuickTool
        switch (tool.ordinal()) {
            case 1: {
                View view = panels.get(QuickTool.STYLING);
                if (view != null) {
                    EditorSeekBar seekBar = view.findViewById(R.id.seekBar_opacity);
                    TextView textView = view.findViewById(R.id.textView_opacity);
                    seekBar.updateProgress(media.imageStyle.opacity, false);
                    // Opacity is stored as 0–255 and shown as a whole-number percent using integer
                    // math, for example 128 * 100 / 255 = 50, giving "50 %"; 255 gives "100 %".
                    textView.setText(String.valueOf(media.imageStyle.opacity * 100 / 255) + " %");
                }
                break;
            }
            case 0: {
                animPanel.setTarget(media);
                break;
            }
        }
    }

    /**
     * On first use this inflates the panel without attaching it, adds it to the container hidden,
     * and wires its controls by tool. Every call then refreshes the active layer and applies the
     * tool, so the values are re-read each time the tool is opened.
     */
    public final void showTool(QuickTool tool) {
        if (!panels.containsKey(tool)) {
            ViewGroup container = panelContainer;
            View panel = tool.panelRes != -1
                    ? LayoutInflater.from(container.getContext()).inflate(tool.panelRes, container, false)
                    : null;
            if (tool.panelRes != -1) {
                container.addView(panel);
                panel.setVisibility(View.GONE);
            }
            panels.put(tool, panel);
            // Cases follow the declaration order of QuickTool
            switch (tool.ordinal()) {
                case 1: {
                    EditorSeekBar seekBar = panel.findViewById(R.id.seekBar_opacity);
                    TextView textView = panel.findViewById(R.id.textView_opacity);
                    // The seek bar range matches the 0–255 opacity values that applyTool writes
                    // into it.
                    seekBar.min = 0;
                    seekBar.max = 255;
                    TextToolsPanel.attachSeekBarDelegate(host, seekBar, new OpacityChangeListener(this, textView));
                    break;
                }
                case 3: {
                    panel.findViewById(R.id.free_transform_reset).setOnClickListener(new ResetClickListener(this));
                    panel.findViewById(R.id.btn_predefined_1).setOnClickListener(new ResetAndReloadClickListener(this));
                    panel.findViewById(R.id.btn_predefined_2).setOnClickListener(new ResetOrUndoClickListener(this));
                    panel.findViewById(R.id.btn_predefined_3).setOnClickListener(new ClearClickListener(this));
                    panel.findViewById(R.id.btn_predefined_4).setOnClickListener(new PredefinedEffectClickListener(this));
                    break;
                }
                case 2: {
                    overlayController.bindButtons(panel);
                    break;
                }
                case 0: {
                    animPanel.bindViews(panel);
                    break;
                }
            }
        }

        BitmapLayer activeMedia = ((ProjectEditor) host).editorModel.getActiveMedia();
        if (activeMedia != null) {
            // The layer is flagged dirty only while PERSPECTIVE is the tool, and refreshRenderer
            // runs before applyTool reads the media.
            activeMedia.dirty = tool == QuickTool.PERSPECTIVE;
            activeMedia.refreshRenderer();
            applyTool(activeMedia, tool);
        }
    }

    public int getPanelHeight() {
        return selectedTool == null ? panelContainer.getMeasuredHeight() != 0 ?
                panelContainer.getMeasuredHeight()
                : defaultPanelHeight : 0;
    }

    /**
     * Choosing a different tool hides every panel before showing the new one. Choosing the current
     * tool again closes it and clears the list highlight. A tool with no cached panel is ignored
     * and leaves selectedTool unchanged.
     */
    public final void toggleTool(QuickTool tool) {
        View panel = panels.get(tool);
        if (panel == null) {
            return;
        }

        boolean selectedToolChanged = selectedTool != tool;
        if (selectedToolChanged) {
            hideAllPanels();
            panel.setVisibility(View.VISIBLE);
            selectedTool = tool;
        } else {
            panel.setVisibility(View.GONE);
            toolAdapter.clearSelection();
            selectedTool = null;
        }

        // The container is visible exactly when some tool is selected.
        panelContainer.setVisibility(selectedTool != null ? View.VISIBLE : View.GONE);
    }

    public int getRecyclerHeight() {
        return toolsRecycler.getVisibility() == View.GONE ? toolsRecycler.getMeasuredHeight() : 0;
    }

    public final void hideAllPanels() {
        for (View p : panels.values()) {
            p.setVisibility(View.GONE);
        }
    }
}
