package app.editor.background;

/**
 * Marker type; TrimPanel casts it to EditorActivity.EditorPanelHost.
 */
public interface PanelHost { }
