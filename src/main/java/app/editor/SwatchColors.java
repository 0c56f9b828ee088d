package app.editor;

/**
 * Tint swatches of the tune panel: colors for the shadows (mode 0) and altColors for the
 * highlights (mode 1), same length. Entry 0 is "none" (value 0).
 */
public final class SwatchColors {

    public static final int[] colors = {
            0,
            0xFF1E3A8A, // blue
            0xFF0F766E, // teal
            0xFF166534, // green
            0xFF854D0E, // amber
            0xFF9A3412, // orange
            0xFF991B1B, // red
            0xFF6B21A8, // purple
    };

    public static final int[] altColors = {
            0,
            0xFF93C5FD, // blue
            0xFF5EEAD4, // teal
            0xFF86EFAC, // green
            0xFFFDE68A, // amber
            0xFFFDBA74, // orange
            0xFFFCA5A5, // red
            0xFFD8B4FE, // purple
    };

    private SwatchColors() {
    }
}
