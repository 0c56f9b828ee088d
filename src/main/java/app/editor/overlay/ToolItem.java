package app.editor.overlay;

/**
 * Tool Item Interface for Tool Options lists
 * - Title and icon of a tool
 */
public interface ToolItem {
    /**
     * This lets TextTool and QuickTool share one list type.
     */
    String getTitle();

    int getIconRes();
}
