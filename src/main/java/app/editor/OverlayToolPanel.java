package app.editor;

import android.view.View;

import app.editor.overlay.ToolPanelController;
import app.editor.panels.TextToolsPanel;
import app.overlay.text.BitmapLayer;
import app.overlay.text.Sticker;
import app.overlay.text.TextOverlay;

/**
 * Owner of the overlay style panels of the text/sticker editor: the text tools (stylePanel) for a
 * text overlay and the quick tools (layerPanel) for a bitmap layer. The panels are built by
 * initPanels once their views exist (the text tool's stub is inflated when it first opens). While
 * the panel is shown, selection and history changes refresh the tool view of the active overlay.
 */
public class OverlayToolPanel {

    public final ProjectEditor editor;
    public TextToolsPanel stylePanel;
    public ToolPanelController layerPanel;
    /** Set by showOverlay, cleared by dismiss. */
    public boolean shown;

    public OverlayToolPanel(ProjectEditor editor) {
        this.editor = editor;
    }

    public void initPanels() {
        if (stylePanel == null) {
            stylePanel = new TextToolsPanel(editor);
        }
        if (layerPanel == null) {
            layerPanel = new ToolPanelController(editor);
        }
    }

    /**
     * Shows the panel that fits the overlay (text tools for text, quick tools for a bitmap layer)
     * and binds the open tool to it.
     */
    public void showOverlay(Sticker overlay) {
        if (stylePanel == null || overlay == null) {
            return;
        }
        shown = true;
        boolean text = overlay instanceof TextOverlay;
        stylePanel.toolView.setVisibility(text ? View.VISIBLE : View.GONE);
        layerPanel.toolsView.setVisibility(text ? View.GONE : View.VISIBLE);
        if (text) {
            stylePanel.toolsRecycler.setVisibility(View.VISIBLE);
            if (stylePanel.currentTool != null) {
                stylePanel.updateToolView(stylePanel.currentTool, (TextOverlay) overlay);
            }
        } else if (overlay instanceof BitmapLayer) {
            layerPanel.toolsRecycler.setVisibility(View.VISIBLE);
            if (layerPanel.selectedTool != null) {
                layerPanel.applyTool((BitmapLayer) overlay, layerPanel.selectedTool);
            }
        }
    }

    /** An undo/redo changed the overlay: the shown tool view is rebound when it is the active one. */
    public void refreshOverlay(Sticker overlay) {
        if (shown && overlay != null && overlay == editor.editorModel.activeOverlay) {
            showOverlay(overlay);
        }
    }

    /** The text of the overlay was edited in the input panel. */
    public void onEdited(TextOverlay overlay) {
        refreshOverlay(overlay);
    }

    public void onSelectionChanged(Sticker oldOverlay, Sticker newOverlay) {
        if (!shown) {
            return;
        }
        if (newOverlay == null) {
            hide();
        } else {
            showOverlay(newOverlay);
        }
    }

    /**
     * The Style button hides the text tool's own buttons (style mode on): the style tools of the
     * active overlay are shown in their place, also when nothing was shown before (a dropped empty
     * text leaves none). Done ends style mode and hides them again.
     */
    public void setStyleMode(boolean styleMode) {
        if (styleMode) {
            showOverlay(editor.editorModel.activeOverlay);
        } else {
            hide();
        }
    }

    /** Closes the open tools and hides both panels; they come back with the next showOverlay. */
    public void hide() {
        if (stylePanel != null) {
            stylePanel.hidePanel();
            stylePanel.toolView.setVisibility(View.GONE);
        }
        if (layerPanel != null) {
            layerPanel.hide();
            layerPanel.toolsView.setVisibility(View.GONE);
        }
    }

    /** The text tool closed. */
    public void dismiss() {
        hide();
        shown = false;
    }
}
