/*
 * Callback for editor tool changes, with or without the ViewSlot panel involved.
 */
package app.editor;

import app.editor.background.ViewSlot;

public interface ItemSelectionListener {
	void onItemChanged(EditorTool item);
	
	void onItemChangedIn(EditorTool item, ViewSlot panel);
}
