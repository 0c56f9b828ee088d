/*
 * Immutable holder tying a tools panel to one media item, acting as a background tool host.
 */
package app.editor;

import app.editor.background.BackgroundTool;

import com.velvavo.project.MediaData;

public class MediaClipHolder implements BackgroundTool.ToolHost {
	public final EditorToolsPanel clipSource;
	public final MediaData media;
	public MediaClipHolder(EditorToolsPanel clipSource1, MediaData m) {
		clipSource = clipSource1;
    	media = m;
	}
}
