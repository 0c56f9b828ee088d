package app.editor.panels;

import android.graphics.Color;

import app.overlay.text.ShapeRenderer;
import app.overlay.text.Sticker;

public final class DefaultColorProvider implements ColorPickerController.ColorIndexProvider {
	/**
	 * Stateless singleton. The private constructor keeps INSTANCE the only instance.
	 */
	public static final DefaultColorProvider INSTANCE = new DefaultColorProvider();

	private DefaultColorProvider() { }

	// Falls back to opaque black when the sticker has no filter
	@Override
	public final int getColor(Sticker sticker) {
		// The sticker itself must not be null. Only its filter may be missing.
		ShapeRenderer filter = sticker.shapeRenderer;
		return filter != null ? filter.shape.color : Color.BLACK;
	}
}
