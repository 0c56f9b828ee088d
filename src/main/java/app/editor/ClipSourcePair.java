/*
 * Immutable pair of a tools panel and an item selection listener that also acts as a sticker
 * picker listener.
 */
package app.editor;

public class ClipSourcePair implements StickerPickerFragment.StickerListener {
	public final ItemSelectionListener audioSource;
	public final EditorToolsPanel clipSource;
	public ClipSourcePair(EditorToolsPanel clipSource, ItemSelectionListener audioSource) {
		this.clipSource = clipSource;
		this.audioSource = audioSource;
	}
}
