/*
 * Empty TextColorPanel.ColorPanelHost; the constructor stores nothing from its panel.
 */
package app.editor.panels;

public class ToolListener implements TextColorPanel.ColorPanelHost {
    public ToolListener(TextToolsPanel panel) {
    }
}
