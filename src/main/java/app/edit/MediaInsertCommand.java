/*
 * Places the stored media at a fixed index by replacing the item already there, which also
 * rebuilds project effects, then notifies duration listeners.
 */
package app.edit;

import com.velvavo.project.MediaData;

import app.editor.EditorTool;

public class MediaInsertCommand extends EditAction {
	public final MediaData media;
	public final int index;

	public MediaInsertCommand(MediaData mediaData, int index) {
		this.media = mediaData;
		this.index = index;
	}

	@Override
	public void apply(ProjectEditor editor) {
		editor.replaceMediaAt(index, media);
		editor.notifyChange(media, EditorTool.DURATION);
	}
}
