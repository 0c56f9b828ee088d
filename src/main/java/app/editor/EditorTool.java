/*
 * Lists the twelve editing tools, one constant per tool.
 */
package app.editor;

public enum EditorTool {
    CROP,
    ADD_STICKER,
    TRIM,
    ADD_TEXT,
    BACKGROUND,
    TUNE,
    MUSIC,
    DURATION,
    TRANSITIONS,
    MUTE,
    FILTER,
    FLIP;

}
